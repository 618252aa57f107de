package com.jalsavo.app;

/**
 * This class has the same shape as the view ID holder: it is abstract, with a Lower group and then
 * an upper group of static int fields. None of the fields is final, so values are read at run
 * time, can be reassigned, and cannot be used as case labels.
 */
public abstract class LayoutIds {
    public static int layoutIdLowerA = 2131558428;

    public static int layoutIdA = 2131558476;

    public static int layoutIdLowerB = 2131558429;

    public static int layoutIdB = 2131558477;

    public static int layoutIdLowerC = 2131558430;

    public static int layoutIdC = 2131558478;

    public static int layoutIdLowerD = 2131558431;

    public static int layoutIdD = 2131558479;

    public static int layoutIdLowerE = 2131558432;

    public static int layoutIdE = 2131558480;

    public static int layoutIdLowerF = 2131558433;

    public static int layoutIdF = 2131558481;

    public static int layoutIdLowerG = 2131558434;

    public static int layoutIdG = 2131558482;

    public static int layoutIdLowerH = 2131558435;

    public static int layoutIdH = 2131558493;

    public static int layoutIdLowerI = 2131558436;

    public static int layoutIdI = 2131558494;

    public static int layoutIdLowerJ = 2131558437;

    public static int layoutIdJ = 2131558495;

    public static int layoutIdLowerK = 2131558438;

    public static int layoutIdK = 2131558496;

    public static int layoutIdLowerL = 2131558439;

    public static int layoutIdL = 2131558497;

    public static int layoutIdLowerM = 2131558440;

    public static int layoutIdM = 2131558498;

    public static int layoutIdLowerN = 2131558441;

    public static int layoutIdN = 2131558501;

    public static int layoutIdLowerO = 2131558442;

    public static int layoutIdO = 2131558502;

    public static int layoutIdLowerP = 2131558443;

    public static int layoutIdP = 2131558503;

    public static int layoutIdLowerQ = 2131558444;

    public static int layoutIdQ = 2131558504;

    public static int layoutIdLowerR = 2131558445;

    public static int layoutIdR = 2131558505;

    public static int layoutIdLowerS = 2131558446;

    public static int layoutIdS = 2131558506;

    public static int layoutIdLowerT = 2131558447;

    public static int layoutIdT = 2131558507;

    /**
     * Lower values jump here from 2131558447 (layoutIdLowerT) to 2131558455, so the sequence
     * cannot be stepped by one.
     */
    public static int layoutIdLowerU = 2131558455;

    public static int layoutIdU = 2131558508;

    public static int layoutIdLowerV = 2131558471;

    public static int layoutIdV = 2131558509;

    public static int layoutIdLowerW = 2131558472;

    public static int layoutIdW = 2131558510;

    public static int layoutIdLowerX = 2131558473;

    public static int layoutIdX = 2131558511;

    public static int layoutIdLowerY = 2131558474;

    public static int layoutIdY = 2131558512;

    public static int layoutIdLowerZ = 2131558475;

    public static int layoutIdZ = 2131558513;

    public static int layoutIdLowerA0 = 2131558514;

    public static int layoutIdA0 = 2131558633;

    public static int layoutIdLowerB0 = 2131558515;

    public static int layoutIdB0 = 2131558640;

    public static int layoutIdLowerC0 = 2131558516;

    public static int layoutIdC0 = 2131558642;

    public static int layoutIdLowerD0 = 2131558517;

    public static int layoutIdD0 = 2131558644;

    /**
     * From layoutIdLowerE0 on there is no upper counterpart, because the upper digit-0 group stops
     * at layoutIdD0.
     */
    public static int layoutIdLowerE0 = 2131558518;

    public static int layoutIdLowerF0 = 2131558519;

    public static int layoutIdLowerG0 = 2131558520;

    public static int layoutIdLowerH0 = 2131558521;

    public static int layoutIdLowerI0 = 2131558522;

    public static int layoutIdLowerJ0 = 2131558523;

    public static int layoutIdLowerK0 = 2131558524;

    public static int layoutIdLowerL0 = 2131558525;

    public static int layoutIdLowerM0 = 2131558526;

    public static int layoutIdLowerN0 = 2131558527;

    public static int layoutIdLowerO0 = 2131558528;

    public static int layoutIdLowerP0 = 2131558529;

    public static int layoutIdLowerQ0 = 2131558530;

    public static int layoutIdLowerR0 = 2131558531;

    public static int layoutIdLowerS0 = 2131558532;

    public static int layoutIdLowerT0 = 2131558533;

    public static int layoutIdLowerU0 = 2131558534;

    public static int layoutIdLowerV0 = 2131558535;

    public static int layoutIdLowerW0 = 2131558536;

    public static int layoutIdLowerX0 = 2131558537;

    /**
     * layoutIdLowerY0 (2131558627) is 90 above layoutIdLowerX0 (2131558537). All values in the
     * class stay distinct and rise block by block.
     */
    public static int layoutIdLowerY0 = 2131558627;

    public static int layoutIdLowerZ0 = 2131558628;
}
