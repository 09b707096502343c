// page script (filled with the web server)
