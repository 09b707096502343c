// page script of the LiveStream pages

// a remote command; the page stays
function sendSimpleRequest(url) {
	var request = new XMLHttpRequest();
	request.open("GET", url + "?" + new Date().getTime(), true);
	request.send(null);
}

// the capture form posts to ?A1 followed by its fields: PHOTO, or VIDEO and the seconds
function setRemoteControl(id) {
	var form = document.remoteControl;
	var what = form.photoOrVideo.value;
	form.action = "?" + id + what + (what == "VIDEO" ? " " + form.recLength.value : "");
}

function setRemoteControlJustPhoto(id) {
	document.remoteControl.action = "?" + id + "PHOTO";
}

// the length is for videos only
function disableRecLength() {
	var form = document.remoteControl;
	form.recLength.disabled = form.photoOrVideo.value != "VIDEO";
}

// logout
function deleteCookie(name) {
	document.cookie = name + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT; path=/";
	window.location.href = "/";
}

function showHelp(show) {
	document.getElementById("helpDiv").style.display = show ? "block" : "none";
	return false;
}

window.onload = function() {
	var open = document.getElementById("openHelp"), close = document.getElementById("closeHelp");
	if (open) open.onclick = function() { return showHelp(true); };
	if (close) close.onclick = function() { return showHelp(false); };
	// the phone's status, given by the page's base script
	var batt = document.getElementById("doob_batt_remaining"), wifi = document.getElementById("doob_wifi_strength");
	if (batt) batt.innerHTML = doobBattery;
	if (wifi) wifi.innerHTML = doobWiFi;
};
