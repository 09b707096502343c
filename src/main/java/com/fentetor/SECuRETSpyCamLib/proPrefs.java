package com.fentetor.SECuRETSpyCamLib;

public class proPrefs {

    public proPrefs() {
    }

    public static void setStandardLive( jcam05 jcamData , boolean alert ) {

        // there are 5 main 'groups' :
        //      1. Available processes
        //      2. Activated processes
        //      3. Primary image display
        //      4. Processed data overlay displays
        //      5. Display information to remote clients over the 'web' server

        setProcesses
        ( jcamData ,
                true ,  // observe activity in real-time
                false ,  // count movers
                false , // observe linger potential
                false // background processing
        ) ;

        activateProcesses
        ( jcamData ,
                alert , // observe activity in real-time
                false ,  // count movers
                false , // observe linger potential
                false // background processing
        ) ;

        setPrimaryImageDisplay
        ( jcamData ,
                1 , // main image display , 0 = none , 1 = captured frame , 2 = embossed , 3 = color wash
                0 // color pattern modification , 0 = none , 1 = apply local color modifications
        ) ;

        setDataOverlayDisplays
        ( jcamData ,
                0 , // filter , 0 = none , 1 = gradients , 2 = edges , 3 = gradients and edges
                0 , // movement , 0 = none , 1 = data only, 2 = observed features
                0 , // brightness , 0 = none, 1 = contrasted gradients
                0 , // center-of-gravity , 0 = none , 1 = cross , 2 = fishnet
                0 , // frame-to-frame differential comparison image display , 0 = none , 1 = yes
                1 , // rectangular activity region display , 0 = none , 1 = yes
                0 // standard information display , 0 = none , 1 = yes
        ) ;

        setProcessedOverlayDisplays
        ( jcamData ,
                0 , // individual feature-subject region display , 0 = none , 1 = yes
                0 , // mover heatmap display , 0 = none , 1 = yes
                0 , // detail magnification display , 0 = none , 1 = yes
                0 , // linger directional behavior chart , 0 = none , 1 = yes
                0 , // start , active , and fired linger subject status display , 0 = none , 1 = yes
                0 ,
                0 ,
                0 , // start , active , and end background subject status display , 0 = none , 1 = yes
                0 ,
                0
        ) ;

        setServerDisplay ( jcamData , 1 ) ;

        jcamData.resetConfig = true ;
    }

    public static void setProLive( jcam05 jcamData ) {

        // there are 5 main 'groups' :
        //      1. Available processes
        //      2. Activated processes
        //      3. Primary image display
        //      4. Processed data overlay displays
        //      5. Display information to remote clients over the 'web' server

        setProcesses
        ( jcamData ,
                true ,  // observe activity in real-time
                true ,  // count movers
                true , // observe linger potential
                true // background processing
        ) ;

        activateProcesses
        ( jcamData ,
                true , // observe activity in real-time
                true ,  // count movers
                true , // observe linger potential
                true // background processing
        ) ;

        setPrimaryImageDisplay
        ( jcamData ,
                0 , // main image display , 0 = none , 1 = captured frame , 2 = embossed , 3 = color wash
                0 // color pattern modification , 0 = none , 1 = apply local color modifications
        ) ;

        setDataOverlayDisplays
        ( jcamData ,
                2 , // filter , 0 = none , 1 = gradients , 2 = edges , 3 = gradients and edges
                2 , // movement , 0 = none , 1 = data only, 2 = observed features
                1 , // brightness , 0 = none, 1 = contrasted gradients
                2 , // center-of-gravity , 0 = none , 1 = cross , 2 = fishnet
                1 , // frame-to-frame differential comparison image display , 0 = none , 1 = yes
                1 , // rectangular activity region display , 0 = none , 1 = yes
                1 // standard information display , 0 = none , 1 = yes
        ) ;

        setProcessedOverlayDisplays
        ( jcamData ,
                1 , // individual feature-subject region display , 0 = none , 1 = yes
                1 , // mover heatmap display , 0 = none , 1 = yes
                1 , // detail magnification display , 0 = none , 1 = yes
                1 , // linger directional behavior chart , 0 = none , 1 = yes
                1 , // start , active , and fired linger subject status display , 0 = none , 1 = yes
                1 ,
                1 ,
                1 , // start , active , and end background subject status display , 0 = none , 1 = yes
                1 ,
                1
        ) ;

        setServerDisplay ( jcamData , 1 ) ;

        jcamData.resetConfig = true ;
    }

    public static void setServerDisplay ( jcam05 jcamData , int fromWeb ) {
        jcamData.serveO = fromWeb == 0 ;
        jcamData.serveD = fromWeb == 1 ;
    }

    public static void initiateRectangle( jcam05 jcamData , int Pw , int Ph ) {
        int rect = 0 ;
        int w = 0 ;
        int n = 0 ;
        int e = Pw - 1 ;
        int t = Ph - 1 ;

        jcamData
        .setRectangle
                (
                        rect, w, n, e, t
                );
    }

    public static void initiateRectanglePercent( jcam05 jcamData ,
                                                 int left , int right , int top , int bottom ,
                                                 int Pw , int Ph )
    {
        int rect = 0 ;
        int wr = ( Pw - 1 ) * left / 100 ;
        int er = ( Pw - 1 ) * ( 100 - right ) / 100 ;
        int nr = ( Ph - 1 ) * top / 100 ;
        int tr = ( Ph - 1 ) * ( 100 - bottom ) / 100 ;


        jcamData
                .setRectangle
                        (
                                rect, wr, nr, er, tr
                        );
    }

    public static void setProcesses ( jcam05 jcamData ,
                                      boolean act , boolean mc , boolean lg ,boolean bg )
    {
        jcamData.availableActivity = act ;
        jcamData.availableCount = mc ;
        jcamData.availableLinger = lg ;
        jcamData.availableBackground = bg ;
    }

    public static void activateProcesses ( jcam05 jcamData ,
                                           boolean act , boolean mc , boolean lg , boolean bg )
    {
        jcamData.doActivity = act ;
        jcamData.doMovercounter = mc ;
        jcamData.doLingers = lg ;
        jcamData.doBackground = bg ;
    }

    public static void setPrimaryImageDisplay ( jcam05 jcamData ,
                                                int prim_number , int col_chg )
    {
        jcamData.img_none = prim_number == 0 ;
        jcamData.img_frame = prim_number == 1 ;
        jcamData.img_emb = prim_number == 2 ;
        jcamData.img_wash = prim_number == 3 ;

        jcamData.img_colchg = col_chg == 1 ;
    }

    public static void setDataOverlayDisplays ( jcam05 jcamData ,
                                                int do_filter , int do_movement , int do_br , int do_cg , int do_diff , int do_rect , int do_data )
    {
        jcamData.filt_none = do_filter == 0 ;
        jcamData.filt_grad = do_filter == 1 ;
        jcamData.filt_edge = do_filter == 2 ;
        jcamData.filt_gred = do_filter == 3 ;

        jcamData.mov_none = do_movement == 0 ;
        jcamData.mov_data = do_movement == 1 ;
        jcamData.mov_feat = do_movement == 2 ;

        jcamData.br_none = do_br == 0 ;
        jcamData.br_grads = do_br == 1 ;

        jcamData.cog_none = do_cg == 0 ;
        jcamData.cog_cr = do_cg == 1 ;
        jcamData.cog_wire = do_cg == 2 ;

        jcamData.filt_diff = do_diff == 1 ;

        jcamData.show_rect = do_rect == 1 ;

        jcamData.ynDisplayInfo = do_data == 1 ;
    }

    public static void setProcessedOverlayDisplays ( jcam05 jcamData ,
                                                     int o_movers , int o_heat , int o_magn , int o_chart ,
                                                     int o_start_lg , int o_active_lg , int o_fired_lg ,
                                                     int o_start_bg , int o_active_bg , int o_end_bg
    ) {
        jcamData.img_movers = o_movers == 1 ;
        jcamData.img_heatmap = o_heat == 1 ;
        jcamData.img_magnify = o_magn == 1 ;
        jcamData.img_chart = o_chart == 1 ;

        jcamData.img_start_lg = o_start_lg == 1 ;
        jcamData.img_active_lg = o_active_lg == 1 ;
        jcamData.img_fired_lg = o_fired_lg == 1 ;

        jcamData.img_start_bg = o_start_bg == 1 ;
        jcamData.img_active_bg = o_active_bg == 1 ;
        jcamData.img_end_bg = o_end_bg == 1 ;
    }
}
