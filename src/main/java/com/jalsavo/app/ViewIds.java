/*
 * View ids kept as public static int fields, the values findViewById takes and View.getId returns.
 * The numbered block pairs most viewIdLowerX fields with a viewIdX field of the same suffix, and
 * the named block below maps readable names onto R.id entries. The named fields read only R, never
 * the numbered block, so editing a number changes none of them. Several names read one R.id entry
 * and so hold equal ints, which means a lookup or an id comparison cannot tell such names apart.
 * No field is final, so none is a compile-time constant and any class can reassign one at run
 * time.
 */
package com.jalsavo.app;

public abstract class ViewIds {
    /**
     * The first lower-case series is uneven: viewIdLowerA is 2131361853, viewIdLowerB 2131361855
     * and viewIdLowerC 2131361862. Only from viewIdLowerL (2131361922) to viewIdLowerZ
     * (2131361936) does it rise one per letter, so no value here can be worked out by counting
     * from a neighbour.
     */
    public static int viewIdLowerA = 2131361853;

    /**
     * viewIdA to viewIdZ form an unbroken run from 2131361937 to 2131361962, starting one past
     * viewIdLowerZ.
     */
    public static int viewIdA = 2131361937;

    public static int viewIdLowerB = 2131361855;

    public static int viewIdB = 2131361938;

    public static int viewIdLowerC = 2131361862;

    public static int viewIdC = 2131361939;

    /**
     * viewIdLowerD jumps from viewIdLowerC's 2131361862 to 2131361900, and viewIdLowerE is
     * 2131361901. viewIdLowerF to viewIdLowerJ then run 2131361912 to 2131361916, and viewIdLowerK
     * sits at 2131361921.
     */
    public static int viewIdLowerD = 2131361900;

    public static int viewIdD = 2131361940;

    public static int viewIdLowerE = 2131361901;

    public static int viewIdE = 2131361941;

    public static int viewIdLowerF = 2131361912;

    public static int viewIdF = 2131361942;

    public static int viewIdLowerG = 2131361913;

    public static int viewIdG = 2131361943;

    public static int viewIdLowerH = 2131361914;

    public static int viewIdH = 2131361944;

    public static int viewIdLowerI = 2131361915;

    public static int viewIdI = 2131361945;

    public static int viewIdLowerJ = 2131361916;

    public static int viewIdJ = 2131361946;

    public static int viewIdLowerK = 2131361921;

    public static int viewIdK = 2131361947;

    public static int viewIdLowerL = 2131361922;

    public static int viewIdL = 2131361948;

    public static int viewIdLowerM = 2131361923;

    public static int viewIdM = 2131361949;

    public static int viewIdLowerN = 2131361924;

    public static int viewIdN = 2131361950;

    public static int viewIdLowerO = 2131361925;

    public static int viewIdO = 2131361951;

    public static int viewIdLowerP = 2131361926;

    public static int viewIdP = 2131361952;

    public static int viewIdLowerQ = 2131361927;

    public static int viewIdQ = 2131361953;

    public static int viewIdLowerR = 2131361928;

    public static int viewIdR = 2131361954;

    public static int viewIdLowerS = 2131361929;

    public static int viewIdS = 2131361955;

    public static int viewIdLowerT = 2131361930;

    public static int viewIdT = 2131361956;

    public static int viewIdLowerU = 2131361931;

    public static int viewIdU = 2131361957;

    public static int viewIdLowerV = 2131361932;

    public static int viewIdV = 2131361958;

    public static int viewIdLowerW = 2131361933;

    public static int viewIdW = 2131361959;

    public static int viewIdLowerX = 2131361934;

    public static int viewIdX = 2131361960;

    public static int viewIdLowerY = 2131361935;

    public static int viewIdY = 2131361961;

    public static int viewIdLowerZ = 2131361936;

    public static int viewIdZ = 2131361962;

    /**
     * viewIdLowerA0 to viewIdLowerZ0 run unbroken from 2131361963 to 2131361988, carrying straight
     * on from viewIdZ's 2131361962.
     */
    public static int viewIdLowerA0 = 2131361963;

    /**
     * viewIdA0 and viewIdB0 follow at 2131361989 and 2131361990. From viewIdC0 (2131362017) the
     * upper-case values spread out, for example viewIdD0 at 2131362028 and viewIdI0 at 2131362049.
     */
    public static int viewIdA0 = 2131361989;

    public static int viewIdLowerB0 = 2131361964;

    public static int viewIdB0 = 2131361990;

    public static int viewIdLowerC0 = 2131361965;

    public static int viewIdC0 = 2131362017;

    public static int viewIdLowerD0 = 2131361966;

    public static int viewIdD0 = 2131362028;

    public static int viewIdLowerE0 = 2131361967;

    public static int viewIdE0 = 2131362029;

    public static int viewIdLowerF0 = 2131361968;

    public static int viewIdF0 = 2131362038;

    public static int viewIdLowerG0 = 2131361969;

    public static int viewIdG0 = 2131362039;

    public static int viewIdLowerH0 = 2131361970;

    public static int viewIdH0 = 2131362040;

    public static int viewIdLowerI0 = 2131361971;

    public static int viewIdI0 = 2131362049;

    public static int viewIdLowerJ0 = 2131361972;

    public static int viewIdJ0 = 2131362053;

    public static int viewIdLowerK0 = 2131361973;

    public static int viewIdK0 = 2131362059;

    public static int viewIdLowerL0 = 2131361974;

    public static int viewIdL0 = 2131362064;

    public static int viewIdLowerM0 = 2131361975;

    public static int viewIdM0 = 2131362065;

    public static int viewIdLowerN0 = 2131361976;

    public static int viewIdN0 = 2131362080;

    public static int viewIdLowerO0 = 2131361977;

    public static int viewIdO0 = 2131362081;

    public static int viewIdLowerP0 = 2131361978;

    public static int viewIdP0 = 2131362089;

    public static int viewIdLowerQ0 = 2131361979;

    public static int viewIdQ0 = 2131362099;

    public static int viewIdLowerR0 = 2131361980;

    public static int viewIdR0 = 2131362100;

    public static int viewIdLowerS0 = 2131361981;

    /**
     * viewIdS0 to viewIdZ0 rise one apart from 2131362117 to 2131362124, ending one below
     * viewIdLowerA1.
     */
    public static int viewIdS0 = 2131362117;

    public static int viewIdLowerT0 = 2131361982;

    public static int viewIdT0 = 2131362118;

    public static int viewIdLowerU0 = 2131361983;

    public static int viewIdU0 = 2131362119;

    public static int viewIdLowerV0 = 2131361984;

    public static int viewIdV0 = 2131362120;

    public static int viewIdLowerW0 = 2131361985;

    public static int viewIdW0 = 2131362121;

    public static int viewIdLowerX0 = 2131361986;

    public static int viewIdX0 = 2131362122;

    public static int viewIdLowerY0 = 2131361987;

    public static int viewIdY0 = 2131362123;

    public static int viewIdLowerZ0 = 2131361988;

    public static int viewIdZ0 = 2131362124;

    /**
     * viewIdLowerA1 to viewIdLowerG1 run 2131362125 to 2131362131, and viewIdLowerH1 then jumps to
     * 2131362202. The series only steadies again from viewIdLowerR1 (2131362254) to viewIdLowerZ1
     * (2131362262).
     */
    public static int viewIdLowerA1 = 2131362125;

    /**
     * viewIdA1 to viewIdL1 rise one apart from 2131362263, right after viewIdLowerZ1, to
     * 2131362274. viewIdM1 to viewIdZ1 then run unbroken from 2131362280 to 2131362293.
     */
    public static int viewIdA1 = 2131362263;

    public static int viewIdLowerB1 = 2131362126;

    public static int viewIdB1 = 2131362264;

    public static int viewIdLowerC1 = 2131362127;

    public static int viewIdC1 = 2131362265;

    public static int viewIdLowerD1 = 2131362128;

    public static int viewIdD1 = 2131362266;

    public static int viewIdLowerE1 = 2131362129;

    public static int viewIdE1 = 2131362267;

    public static int viewIdLowerF1 = 2131362130;

    public static int viewIdF1 = 2131362268;

    public static int viewIdLowerG1 = 2131362131;

    public static int viewIdG1 = 2131362269;

    public static int viewIdLowerH1 = 2131362202;

    public static int viewIdH1 = 2131362270;

    public static int viewIdLowerI1 = 2131362204;

    public static int viewIdI1 = 2131362271;

    public static int viewIdLowerJ1 = 2131362208;

    public static int viewIdJ1 = 2131362272;

    public static int viewIdLowerK1 = 2131362219;

    public static int viewIdK1 = 2131362273;

    public static int viewIdLowerL1 = 2131362228;

    public static int viewIdL1 = 2131362274;

    public static int viewIdLowerM1 = 2131362237;

    public static int viewIdM1 = 2131362280;

    public static int viewIdLowerN1 = 2131362238;

    public static int viewIdN1 = 2131362281;

    public static int viewIdLowerO1 = 2131362239;

    public static int viewIdO1 = 2131362282;

    public static int viewIdLowerP1 = 2131362240;

    public static int viewIdP1 = 2131362283;

    public static int viewIdLowerQ1 = 2131362244;

    public static int viewIdQ1 = 2131362284;

    public static int viewIdLowerR1 = 2131362254;

    public static int viewIdR1 = 2131362285;

    public static int viewIdLowerS1 = 2131362255;

    public static int viewIdS1 = 2131362286;

    public static int viewIdLowerT1 = 2131362256;

    public static int viewIdT1 = 2131362287;

    public static int viewIdLowerU1 = 2131362257;

    public static int viewIdU1 = 2131362288;

    public static int viewIdLowerV1 = 2131362258;

    public static int viewIdV1 = 2131362289;

    public static int viewIdLowerW1 = 2131362259;

    public static int viewIdW1 = 2131362290;

    public static int viewIdLowerX1 = 2131362260;

    public static int viewIdX1 = 2131362291;

    public static int viewIdLowerY1 = 2131362261;

    public static int viewIdY1 = 2131362292;

    public static int viewIdLowerZ1 = 2131362262;

    public static int viewIdZ1 = 2131362293;

    /**
     * viewIdLowerA2 to viewIdLowerZ2 run without a gap from 2131362294, one past viewIdZ1, to
     * 2131362319.
     */
    public static int viewIdLowerA2 = 2131362294;

    /**
     * viewIdA2 to viewIdE2 hold 2131362320 to 2131362324. The series then steps to 2131362337 at
     * viewIdF2 and to 2131362342 at viewIdI2.
     */
    public static int viewIdA2 = 2131362320;

    public static int viewIdLowerB2 = 2131362295;

    public static int viewIdB2 = 2131362321;

    public static int viewIdLowerC2 = 2131362296;

    public static int viewIdC2 = 2131362322;

    public static int viewIdLowerD2 = 2131362297;

    public static int viewIdD2 = 2131362323;

    public static int viewIdLowerE2 = 2131362298;

    public static int viewIdE2 = 2131362324;

    public static int viewIdLowerF2 = 2131362299;

    public static int viewIdF2 = 2131362337;

    public static int viewIdLowerG2 = 2131362300;

    public static int viewIdG2 = 2131362338;

    public static int viewIdLowerH2 = 2131362301;

    public static int viewIdH2 = 2131362339;

    public static int viewIdLowerI2 = 2131362302;

    public static int viewIdI2 = 2131362342;

    public static int viewIdLowerJ2 = 2131362303;

    public static int viewIdJ2 = 2131362343;

    public static int viewIdLowerK2 = 2131362304;

    public static int viewIdK2 = 2131362344;

    public static int viewIdLowerL2 = 2131362305;

    /**
     * viewIdL2 leaps to 2131362373, and viewIdM2 to viewIdV2 follow one apart up to 2131362383.
     */
    public static int viewIdL2 = 2131362373;

    public static int viewIdLowerM2 = 2131362306;

    public static int viewIdM2 = 2131362374;

    public static int viewIdLowerN2 = 2131362307;

    public static int viewIdN2 = 2131362375;

    public static int viewIdLowerO2 = 2131362308;

    public static int viewIdO2 = 2131362376;

    public static int viewIdLowerP2 = 2131362309;

    public static int viewIdP2 = 2131362377;

    public static int viewIdLowerQ2 = 2131362310;

    public static int viewIdQ2 = 2131362378;

    public static int viewIdLowerR2 = 2131362311;

    public static int viewIdR2 = 2131362379;

    public static int viewIdLowerS2 = 2131362312;

    public static int viewIdS2 = 2131362380;

    public static int viewIdLowerT2 = 2131362313;

    public static int viewIdT2 = 2131362381;

    public static int viewIdLowerU2 = 2131362314;

    public static int viewIdU2 = 2131362382;

    public static int viewIdLowerV2 = 2131362315;

    public static int viewIdV2 = 2131362383;

    public static int viewIdLowerW2 = 2131362316;

    /**
     * viewIdW2 leaps again, to 2131362523, and viewIdX2 to viewIdZ2 end at 2131362526, one below
     * viewIdLowerA3.
     */
    public static int viewIdW2 = 2131362523;

    public static int viewIdLowerX2 = 2131362317;

    public static int viewIdX2 = 2131362524;

    public static int viewIdLowerY2 = 2131362318;

    public static int viewIdY2 = 2131362525;

    public static int viewIdLowerZ2 = 2131362319;

    public static int viewIdZ2 = 2131362526;

    /**
     * The third lower-case series starts at 2131362527 and has gaps up to viewIdLowerO3
     * (2131362562). viewIdLowerP3 to viewIdLowerZ3 then run unbroken to 2131362573.
     */
    public static int viewIdLowerA3 = 2131362527;

    /**
     * viewIdA3 to viewIdO3 run unbroken from 2131362574 to 2131362588. From viewIdP3 (2131362595)
     * to viewIdZ3 (2131362641) the gaps come back.
     */
    public static int viewIdA3 = 2131362574;

    public static int viewIdLowerB3 = 2131362528;

    public static int viewIdB3 = 2131362575;

    public static int viewIdLowerC3 = 2131362537;

    public static int viewIdC3 = 2131362576;

    public static int viewIdLowerD3 = 2131362538;

    public static int viewIdD3 = 2131362577;

    public static int viewIdLowerE3 = 2131362542;

    public static int viewIdE3 = 2131362578;

    public static int viewIdLowerF3 = 2131362548;

    public static int viewIdF3 = 2131362579;

    public static int viewIdLowerG3 = 2131362549;

    public static int viewIdG3 = 2131362580;

    public static int viewIdLowerH3 = 2131362550;

    public static int viewIdH3 = 2131362581;

    public static int viewIdLowerI3 = 2131362551;

    public static int viewIdI3 = 2131362582;

    public static int viewIdLowerJ3 = 2131362552;

    public static int viewIdJ3 = 2131362583;

    public static int viewIdLowerK3 = 2131362553;

    public static int viewIdK3 = 2131362584;

    public static int viewIdLowerL3 = 2131362555;

    public static int viewIdL3 = 2131362585;

    public static int viewIdLowerM3 = 2131362557;

    public static int viewIdM3 = 2131362586;

    public static int viewIdLowerN3 = 2131362558;

    public static int viewIdN3 = 2131362587;

    public static int viewIdLowerO3 = 2131362562;

    public static int viewIdO3 = 2131362588;

    public static int viewIdLowerP3 = 2131362563;

    public static int viewIdP3 = 2131362595;

    public static int viewIdLowerQ3 = 2131362564;

    public static int viewIdQ3 = 2131362598;

    public static int viewIdLowerR3 = 2131362565;

    public static int viewIdR3 = 2131362599;

    public static int viewIdLowerS3 = 2131362566;

    public static int viewIdS3 = 2131362600;

    public static int viewIdLowerT3 = 2131362567;

    public static int viewIdT3 = 2131362601;

    public static int viewIdLowerU3 = 2131362568;

    public static int viewIdU3 = 2131362613;

    public static int viewIdLowerV3 = 2131362569;

    public static int viewIdV3 = 2131362618;

    public static int viewIdLowerW3 = 2131362570;

    public static int viewIdW3 = 2131362623;

    public static int viewIdLowerX3 = 2131362571;

    public static int viewIdX3 = 2131362626;

    public static int viewIdLowerY3 = 2131362572;

    public static int viewIdY3 = 2131362627;

    public static int viewIdLowerZ3 = 2131362573;

    public static int viewIdZ3 = 2131362641;

    /**
     * viewIdLowerA4, at 2131362650, is not one past viewIdZ3 (2131362641), unlike the A0 to A3
     * lower-case series, each of which starts one past the field before it. Within this series
     * only viewIdLowerH4 to viewIdLowerQ4 (2131362685 to 2131362694) and viewIdLowerS4 to
     * viewIdLowerW4 (2131362697 to 2131362701) run unbroken.
     */
    public static int viewIdLowerA4 = 2131362650;

    /**
     * viewIdA4, viewIdB4 and viewIdC4 hold 2131362745, 2131362747 and 2131362748. viewIdD4 to
     * viewIdZ4 then run unbroken from 2131362758 to 2131362780.
     */
    public static int viewIdA4 = 2131362745;

    public static int viewIdLowerB4 = 2131362662;

    public static int viewIdB4 = 2131362747;

    public static int viewIdLowerC4 = 2131362671;

    public static int viewIdC4 = 2131362748;

    public static int viewIdLowerD4 = 2131362679;

    public static int viewIdD4 = 2131362758;

    public static int viewIdLowerE4 = 2131362681;

    public static int viewIdE4 = 2131362759;

    public static int viewIdLowerF4 = 2131362682;

    public static int viewIdF4 = 2131362760;

    public static int viewIdLowerG4 = 2131362684;

    public static int viewIdG4 = 2131362761;

    public static int viewIdLowerH4 = 2131362685;

    public static int viewIdH4 = 2131362762;

    public static int viewIdLowerI4 = 2131362686;

    public static int viewIdI4 = 2131362763;

    public static int viewIdLowerJ4 = 2131362687;

    public static int viewIdJ4 = 2131362764;

    public static int viewIdLowerK4 = 2131362688;

    public static int viewIdK4 = 2131362765;

    public static int viewIdLowerL4 = 2131362689;

    public static int viewIdL4 = 2131362766;

    public static int viewIdLowerM4 = 2131362690;

    public static int viewIdM4 = 2131362767;

    public static int viewIdLowerN4 = 2131362691;

    public static int viewIdN4 = 2131362768;

    public static int viewIdLowerO4 = 2131362692;

    public static int viewIdO4 = 2131362769;

    public static int viewIdLowerP4 = 2131362693;

    public static int viewIdP4 = 2131362770;

    public static int viewIdLowerQ4 = 2131362694;

    public static int viewIdQ4 = 2131362771;

    public static int viewIdLowerR4 = 2131362696;

    public static int viewIdR4 = 2131362772;

    public static int viewIdLowerS4 = 2131362697;

    public static int viewIdS4 = 2131362773;

    public static int viewIdLowerT4 = 2131362698;

    public static int viewIdT4 = 2131362774;

    public static int viewIdLowerU4 = 2131362699;

    public static int viewIdU4 = 2131362775;

    public static int viewIdLowerV4 = 2131362700;

    public static int viewIdV4 = 2131362776;

    public static int viewIdLowerW4 = 2131362701;

    public static int viewIdW4 = 2131362777;

    public static int viewIdLowerX4 = 2131362734;

    public static int viewIdX4 = 2131362778;

    public static int viewIdLowerY4 = 2131362736;

    public static int viewIdY4 = 2131362779;

    public static int viewIdLowerZ4 = 2131362741;

    public static int viewIdZ4 = 2131362780;

    /**
     * viewIdLowerA5 starts one past viewIdZ4, at 2131362781, and the run holds through
     * viewIdLowerN5 (2131362794). It then steps by two to viewIdLowerO5 (2131362796) and continues
     * by one to viewIdLowerZ5 (2131362807).
     */
    public static int viewIdLowerA5 = 2131362781;

    /**
     * viewIdA5 to viewIdE5 hold 2131362808 to 2131362812. viewIdF5 then steps by two to
     * 2131362814, and the run continues by one to viewIdZ5 at 2131362834.
     */
    public static int viewIdA5 = 2131362808;

    public static int viewIdLowerB5 = 2131362782;

    public static int viewIdB5 = 2131362809;

    public static int viewIdLowerC5 = 2131362783;

    public static int viewIdC5 = 2131362810;

    public static int viewIdLowerD5 = 2131362784;

    public static int viewIdD5 = 2131362811;

    public static int viewIdLowerE5 = 2131362785;

    public static int viewIdE5 = 2131362812;

    public static int viewIdLowerF5 = 2131362786;

    public static int viewIdF5 = 2131362814;

    public static int viewIdLowerG5 = 2131362787;

    public static int viewIdG5 = 2131362815;

    public static int viewIdLowerH5 = 2131362788;

    public static int viewIdH5 = 2131362816;

    public static int viewIdLowerI5 = 2131362789;

    public static int viewIdI5 = 2131362817;

    public static int viewIdLowerJ5 = 2131362790;

    public static int viewIdJ5 = 2131362818;

    public static int viewIdLowerK5 = 2131362791;

    public static int viewIdK5 = 2131362819;

    public static int viewIdLowerL5 = 2131362792;

    public static int viewIdL5 = 2131362820;

    public static int viewIdLowerM5 = 2131362793;

    public static int viewIdM5 = 2131362821;

    public static int viewIdLowerN5 = 2131362794;

    public static int viewIdN5 = 2131362822;

    public static int viewIdLowerO5 = 2131362796;

    public static int viewIdO5 = 2131362823;

    public static int viewIdLowerP5 = 2131362797;

    public static int viewIdP5 = 2131362824;

    public static int viewIdLowerQ5 = 2131362798;

    public static int viewIdQ5 = 2131362825;

    public static int viewIdLowerR5 = 2131362799;

    public static int viewIdR5 = 2131362826;

    public static int viewIdLowerS5 = 2131362800;

    public static int viewIdS5 = 2131362827;

    public static int viewIdLowerT5 = 2131362801;

    public static int viewIdT5 = 2131362828;

    public static int viewIdLowerU5 = 2131362802;

    public static int viewIdU5 = 2131362829;

    public static int viewIdLowerV5 = 2131362803;

    public static int viewIdV5 = 2131362830;

    public static int viewIdLowerW5 = 2131362804;

    public static int viewIdW5 = 2131362831;

    public static int viewIdLowerX5 = 2131362805;

    public static int viewIdX5 = 2131362832;

    public static int viewIdLowerY5 = 2131362806;

    public static int viewIdY5 = 2131362833;

    public static int viewIdLowerZ5 = 2131362807;

    public static int viewIdZ5 = 2131362834;

    /**
     * viewIdLowerA6 to viewIdLowerT6 run unbroken from 2131362835 to 2131362854. viewIdLowerU6
     * steps by two to 2131362856, and viewIdLowerV6 to viewIdLowerZ6 continue by one to
     * 2131362861.
     */
    public static int viewIdLowerA6 = 2131362835;

    /**
     * viewIdA6 to viewIdO6 run unbroken from 2131362862, one past viewIdLowerZ6, to 2131362876.
     * viewIdP6 to viewIdV6 then spread between 2131362882 and 2131362896.
     */
    public static int viewIdA6 = 2131362862;

    public static int viewIdLowerB6 = 2131362836;

    public static int viewIdB6 = 2131362863;

    public static int viewIdLowerC6 = 2131362837;

    public static int viewIdC6 = 2131362864;

    public static int viewIdLowerD6 = 2131362838;

    public static int viewIdD6 = 2131362865;

    public static int viewIdLowerE6 = 2131362839;

    public static int viewIdE6 = 2131362866;

    public static int viewIdLowerF6 = 2131362840;

    public static int viewIdF6 = 2131362867;

    public static int viewIdLowerG6 = 2131362841;

    public static int viewIdG6 = 2131362868;

    public static int viewIdLowerH6 = 2131362842;

    public static int viewIdH6 = 2131362869;

    public static int viewIdLowerI6 = 2131362843;

    public static int viewIdI6 = 2131362870;

    public static int viewIdLowerJ6 = 2131362844;

    public static int viewIdJ6 = 2131362871;

    public static int viewIdLowerK6 = 2131362845;

    public static int viewIdK6 = 2131362872;

    public static int viewIdLowerL6 = 2131362846;

    public static int viewIdL6 = 2131362873;

    public static int viewIdLowerM6 = 2131362847;

    public static int viewIdM6 = 2131362874;

    public static int viewIdLowerN6 = 2131362848;

    public static int viewIdN6 = 2131362875;

    public static int viewIdLowerO6 = 2131362849;

    public static int viewIdO6 = 2131362876;

    public static int viewIdLowerP6 = 2131362850;

    public static int viewIdP6 = 2131362882;

    public static int viewIdLowerQ6 = 2131362851;

    public static int viewIdQ6 = 2131362883;

    public static int viewIdLowerR6 = 2131362852;

    public static int viewIdR6 = 2131362886;

    public static int viewIdLowerS6 = 2131362853;

    public static int viewIdS6 = 2131362888;

    public static int viewIdLowerT6 = 2131362854;

    public static int viewIdT6 = 2131362889;

    public static int viewIdLowerU6 = 2131362856;

    public static int viewIdU6 = 2131362890;

    public static int viewIdLowerV6 = 2131362857;

    public static int viewIdV6 = 2131362896;

    /**
     * viewIdLowerW6 to viewIdLowerZ6 close the numbered block without upper-case partners; they
     * are the only suffixes in it that lack one.
     */
    public static int viewIdLowerW6 = 2131362858;

    public static int viewIdLowerX6 = 2131362859;

    public static int viewIdLowerY6 = 2131362860;

    public static int viewIdLowerZ6 = 2131362861;

    /*
     * The names the code reads. Each reads R, whose values res/values/public.xml pins to the numbers
     * above. Where one view is reached under two names (a binding and a screen's own lookups), both
     * names read the one id that the view carries.
     */
    public static int ID_BTN_ACTION = R.id.btnUpdateNow;
    /**
     * ID_BTN_ACTION, just above, and ID_BTN_LATER read btnUpdateNow and btnUpdateLater, the same R
     * entries as the btnUpdateNow and btnUpdateLater fields further down. A click check comparing
     * View.getId with either name of a pair therefore gets the same answer. Twins start equal but
     * are separate fields, so assigning one at run time leaves the other holding the old id.
     */
    public static int ID_BTN_LATER = R.id.btnUpdateLater;
    /**
     * ID_ERROR_HINT reads tv_server_error_subtitle, so it equals the tv_server_error_subtitle
     * field, and ID_ERROR_ITEMS and ID_ERROR_TITLE likewise equal layout_server_error_reasons and
     * tv_server_error_title. Renaming one of these R ids breaks both fields of its pair at compile
     * time, since each names the entry directly.
     */
    public static int ID_ERROR_HINT = R.id.tv_server_error_subtitle;
    public static int ID_ERROR_ITEMS = R.id.layout_server_error_reasons;
    public static int ID_ERROR_TITLE = R.id.tv_server_error_title;
    /**
     * ID_IGNORE reads btn_server_error_offline and ID_RETRY reads btn_server_error_confirm, so
     * these names differ from the R ids behind them. A check such as view.getId() == ID_RETRY is
     * also true for the view reached as btn_server_error_confirm, since the two fields start as
     * the same int.
     */
    public static int ID_IGNORE = R.id.btn_server_error_offline;
    /**
     * ID_ITEM_NUMBER and ID_ITEM_TEXT equal tv_reason_index and tv_reason_text, so a lookup under
     * either name of a pair, on the same view tree, returns the same view.
     */
    public static int ID_ITEM_NUMBER = R.id.tv_reason_index;
    public static int ID_ITEM_TEXT = R.id.tv_reason_text;
    /**
     * ID_PERCENT, ID_PROGRESS_BAR and ID_PROGRESS_CONTAINER read the same entries as
     * tvUpdateProgressPercent, pbUpdateProgress and llUpdateProgress. ID_STATUS and ID_VERSION,
     * below, pair with tvUpdateProgressText and tvUpdateVersion in the same way.
     */
    public static int ID_PERCENT = R.id.tvUpdateProgressPercent;
    public static int ID_PROGRESS_BAR = R.id.pbUpdateProgress;
    public static int ID_PROGRESS_CONTAINER = R.id.llUpdateProgress;
    /**
     * ID_RELEASE_NOTES reads tvUpdateLog, a name that shares no word with its own, and so equals
     * the tvUpdateLog field.
     */
    public static int ID_RELEASE_NOTES = R.id.tvUpdateLog;
    public static int ID_RETRY = R.id.btn_server_error_confirm;
    public static int ID_STATUS = R.id.tvUpdateProgressText;
    /**
     * ID_TOAST_MESSAGE is the only field in the class that reads tv_toast_text, so this id has no
     * second name here.
     */
    public static int ID_TOAST_MESSAGE = R.id.tv_toast_text;
    public static int ID_VERSION = R.id.tvUpdateVersion;
    /**
     * Because these fields are not final, none can be a case label, and a switch over a clicked
     * item's id with case ViewIds.action_delete does not compile. Code that branches on
     * action_delete, action_export or action_play has to compare with if and else instead; the
     * same holds for every other field in the class.
     */
    public static int action_delete = R.id.action_delete;
    public static int action_export = R.id.action_export;
    public static int action_play = R.id.action_play;
    public static int back = R.id.back;
    public static int back_tiny = R.id.back_tiny;
    public static int bottomBar = R.id.bottomBar;
    public static int bottomControls = R.id.bottomControls;
    public static int bottomNav = R.id.bottomNav;
    public static int bottom_progressbar = R.id.bottom_progressbar;
    public static int btnAction = R.id.btnAction;
    public static int btnAspectRatio = R.id.btnAspectRatio;
    public static int btnBack = R.id.btnBack;
    public static int btnBatchDelete = R.id.btnBatchDelete;
    public static int btnBatchExport = R.id.btnBatchExport;
    public static int btnCast = R.id.btnCast;
    public static int btnCategory = R.id.btnCategory;
    public static int btnChangeSource = R.id.btnChangeSource;
    public static int btnClear = R.id.btnClear;
    public static int btnClearScreen = R.id.btnClearScreen;
    public static int btnCommentRetry = R.id.btnCommentRetry;
    public static int btnDanmakuSettings = R.id.btnDanmakuSettings;
    public static int btnDanmakuToggle = R.id.btnDanmakuToggle;
    public static int btnDelete = R.id.btnDelete;
    public static int btnDownload = R.id.btnDownload;
    public static int btnDownloadAll = R.id.btnDownloadAll;
    public static int btnEdit = R.id.btnEdit;
    public static int btnEpisode = R.id.btnEpisode;
    public static int btnEpisodePill = R.id.btnEpisodePill;
    public static int btnErrorChangeSource = R.id.btnErrorChangeSource;
    public static int btnErrorRetry = R.id.btnErrorRetry;
    public static int btnFuncChangeSource = R.id.btnFuncChangeSource;
    public static int btnFuncDownload = R.id.btnFuncDownload;
    public static int btnFuncFavorite = R.id.btnFuncFavorite;
    public static int btnFuncShare = R.id.btnFuncShare;
    public static int btnHistory = R.id.btnHistory;
    public static int btnLock = R.id.btnLock;
    public static int btnManage = R.id.btnManage;
    public static int btnNextEpisode = R.id.btnNextEpisode;
    public static int btnPlayPause = R.id.btnPlayPause;
    public static int btnPrevEpisode = R.id.btnPrevEpisode;
    public static int btnReset = R.id.btnReset;
    public static int btnSave = R.id.btnSave;
    public static int btnSelectEpisode = R.id.btnSelectEpisode;
    public static int btnSkipIntro = R.id.btnSkipIntro;
    public static int btnSpeed = R.id.btnSpeed;
    public static int btnSpeedCancel = R.id.btnSpeedCancel;
    public static int btnSpeedPill = R.id.btnSpeedPill;
    public static int btnSubmit = R.id.btnSubmit;
    public static int btnSwitchMode = R.id.btnSwitchMode;
    public static int btnTopBack = R.id.btnTopBack;
    public static int btnUpdateLater = R.id.btnUpdateLater;
    public static int btnUpdateNow = R.id.btnUpdateNow;
    public static int btn_avatar = R.id.btn_avatar;
    public static int btn_back = R.id.btn_back;
    public static int btn_cast_back = R.id.btn_cast_back;
    public static int btn_cast_manual_ip = R.id.btn_cast_manual_ip;
    public static int btn_cast_playpause = R.id.btn_cast_playpause;
    public static int btn_cast_search_again = R.id.btn_cast_search_again;
    public static int btn_cast_stop = R.id.btn_cast_stop;
    public static int btn_clear_history = R.id.btn_clear_history;
    public static int btn_controller_back = R.id.btn_controller_back;
    public static int btn_danmaku_input = R.id.btn_danmaku_input;
    public static int btn_danmaku_settings = R.id.btn_danmaku_settings;
    public static int btn_danmaku_toggle = R.id.btn_danmaku_toggle;
    public static int btn_delete = R.id.btn_delete;
    public static int btn_dialog_cancel = R.id.btn_dialog_cancel;
    /**
     * btn_dialog_confirm reads btn_result_confirm, while btn_dialog_cancel, just above, reads an
     * id of its own name. A lookup under btn_dialog_confirm therefore finds a view only if the
     * searched tree carries btn_result_confirm, whatever other ids it holds.
     */
    public static int btn_dialog_confirm = R.id.btn_result_confirm;
    public static int btn_fullscreen = R.id.btn_fullscreen;
    public static int btn_logout = R.id.btn_logout;
    public static int btn_next_episode = R.id.btn_next_episode;
    public static int btn_notice_confirm = R.id.btn_notice_confirm;
    /**
     * btn_panel_right_sort reads ivPanelIcon, so the view it finds is whichever one carries
     * ivPanelIcon in the searched tree, and no other field here reads that id.
     */
    public static int btn_panel_right_sort = R.id.ivPanelIcon;
    public static int btn_play = R.id.btn_play;
    public static int btn_play_pause = R.id.btn_play_pause;
    public static int btn_play_source = R.id.btn_play_source;
    public static int btn_retry = R.id.btn_retry;
    public static int btn_search_text = R.id.btn_search_text;
    public static int btn_select_episode = R.id.btn_select_episode;
    public static int btn_server_error_confirm = R.id.btn_server_error_confirm;
    public static int btn_server_error_offline = R.id.btn_server_error_offline;
    public static int btn_skip_intro = R.id.btn_skip_intro;
    public static int btn_sort_asc = R.id.btn_sort_asc;
    public static int btn_sort_desc = R.id.btn_sort_desc;
    public static int btn_speed = R.id.btn_speed;
    public static int btn_submit = R.id.btn_submit;
    public static int btn_toggle_history = R.id.btn_toggle_history;
    public static int cbSelect = R.id.cbSelect;
    /**
     * chip_container_default reads layoutSpeedOptions and chip_container_long reads
     * layoutLongPressSpeedOptions. No other field in the class reads either id, so these are their
     * only names here.
     */
    public static int chip_container_default = R.id.layoutSpeedOptions;
    public static int chip_container_long = R.id.layoutLongPressSpeedOptions;
    public static int commentEmpty = R.id.commentEmpty;
    public static int commentError = R.id.commentError;
    public static int commentLoading = R.id.commentLoading;
    public static int companionOverlay = R.id.companionOverlay;
    public static int content = R.id.content;
    public static int controller_top_bar = R.id.controller_top_bar;
    public static int current = R.id.current;
    public static int danmakuContainer = R.id.danmakuContainer;
    public static int danmakuOverlay = R.id.danmakuOverlay;
    public static int dialog_message = R.id.dialog_message;
    public static int dialog_title = R.id.dialog_title;
    public static int dotDownloaded = R.id.dotDownloaded;
    public static int dramaTvEmpty = R.id.dramaTvEmpty;
    public static int dramaViewPager = R.id.dramaViewPager;
    public static int durationImageTip = R.id.durationImageTip;
    public static int durationProgressbar = R.id.durationProgressbar;
    /**
     * episodeList reads rv_episodes and so equals the rv_episodes field; rvEpisodes is a different
     * R entry and therefore a different value.
     */
    public static int episodeList = R.id.rv_episodes;
    public static int episodeRoot = R.id.episodeRoot;
    public static int errorButtons = R.id.errorButtons;
    public static int errorOverlay = R.id.errorOverlay;
    public static int errorPanel = R.id.errorPanel;
    public static int etComment = R.id.etComment;
    public static int etContact = R.id.etContact;
    public static int etContent = R.id.etContent;
    public static int etNickname = R.id.etNickname;
    public static int etPassword = R.id.etPassword;
    public static int etUsername = R.id.etUsername;
    public static int et_confirm_password = R.id.et_confirm_password;
    public static int et_custom_speed = R.id.et_custom_speed;
    public static int et_new_password = R.id.et_new_password;
    public static int et_old_password = R.id.et_old_password;
    public static int et_search = R.id.et_search;
    public static int flow_history = R.id.flow_history;
    /**
     * fragmentContainer reads fragment_container; the field name drops the underscore that the R
     * id keeps.
     */
    public static int fragmentContainer = R.id.fragment_container;
    public static int fullscreen = R.id.fullscreen;
    public static int gsyPlayer = R.id.gsyPlayer;
    public static int hsvTags = R.id.hsvTags;
    public static int image_view = R.id.image_view;
    public static int img_avatar = R.id.img_avatar;
    /**
     * img_result reads iv_result_icon. With btn_dialog_confirm (btn_result_confirm),
     * tv_result_detail (tv_result_message) and tv_result_title, these names reach the result ids,
     * and only tv_result_title matches its R id by name.
     */
    public static int img_result = R.id.iv_result_icon;
    public static int img_thumb = R.id.img_thumb;
    public static int indicator = R.id.indicator;
    public static int ivArrow = R.id.ivArrow;
    public static int ivAvatar = R.id.ivAvatar;
    public static int ivBattery = R.id.ivBattery;
    public static int ivCheck = R.id.ivCheck;
    public static int ivCover = R.id.ivCover;
    public static int ivCurrent = R.id.ivCurrent;
    /**
     * ivEpisodeCheck reads iv_play_status and so equals the iv_play_status field further down.
     */
    public static int ivEpisodeCheck = R.id.iv_play_status;
    public static int ivErrorChangeSource = R.id.ivErrorChangeSource;
    public static int ivErrorLoading = R.id.ivErrorLoading;
    public static int ivErrorRetry = R.id.ivErrorRetry;
    public static int ivFuncFavorite = R.id.ivFuncFavorite;
    public static int ivLoadingIcon = R.id.ivLoadingIcon;
    public static int ivPlay = R.id.ivPlay;
    public static int ivResolvingIcon = R.id.ivResolvingIcon;
    /**
     * ivSelected reads ivCheck and so equals the ivCheck field above. Both names search for the
     * same id, so if one tree held two views with ivCheck, both names would find the same first
     * one.
     */
    public static int ivSelected = R.id.ivCheck;
    public static int iv_avatar = R.id.iv_avatar;
    public static int iv_cast_device_icon = R.id.iv_cast_device_icon;
    public static int iv_cast_source_icon = R.id.iv_cast_source_icon;
    public static int iv_cast_video_cover = R.id.iv_cast_video_cover;
    public static int iv_cover = R.id.iv_cover;
    public static int iv_eye_old = R.id.iv_eye_old;
    public static int iv_member_badge = R.id.iv_member_badge;
    public static int iv_play_status = R.id.iv_play_status;
    /**
     * iv_splash reads splashImage, the only field in the class that does.
     */
    public static int iv_splash = R.id.splashImage;
    public static int layoutBannerDots = R.id.layoutBannerDots;
    public static int layoutBriefHeader = R.id.layoutBriefHeader;
    public static int layoutCenterControls = R.id.layoutCenterControls;
    public static int layoutCommentInput = R.id.layoutCommentInput;
    public static int layoutContent = R.id.layoutContent;
    public static int layoutDetail = R.id.layoutDetail;
    public static int layoutEmpty = R.id.layoutEmpty;
    public static int layoutEpisodeHeader = R.id.layoutEpisodeHeader;
    public static int layoutFilter = R.id.layoutFilter;
    public static int layoutFilterPanel = R.id.layoutFilterPanel;
    public static int layoutFunctionButtons = R.id.layoutFunctionButtons;
    public static int layoutOfflineSection = R.id.layoutOfflineSection;
    public static int layoutPlayer = R.id.layoutPlayer;
    public static int layoutProgressTimeCapsule = R.id.layoutProgressTimeCapsule;
    public static int layoutRecommend = R.id.layoutRecommend;
    public static int layoutRecommendGroups = R.id.layoutRecommendGroups;
    public static int layoutResolving = R.id.layoutResolving;
    public static int layoutRowArea = R.id.layoutRowArea;
    public static int layoutRowClass = R.id.layoutRowClass;
    public static int layoutRowExtendClass = R.id.layoutRowExtendClass;
    public static int layoutRowLang = R.id.layoutRowLang;
    public static int layoutRowOrder = R.id.layoutRowOrder;
    public static int layoutRowYear = R.id.layoutRowYear;
    public static int layoutStatus = R.id.layoutStatus;
    public static int layoutTabs = R.id.layoutTabs;
    public static int layoutTitleRow = R.id.layoutTitleRow;
    public static int layoutTopRight = R.id.layoutTopRight;
    public static int layout_bottom = R.id.layout_bottom;
    public static int layout_cast_connect_status = R.id.layout_cast_connect_status;
    public static int layout_cast_empty = R.id.layout_cast_empty;
    public static int layout_cast_searching = R.id.layout_cast_searching;
    public static int layout_cast_video = R.id.layout_cast_video;
    public static int layout_content = R.id.layout_content;
    /**
     * layout_default reads defaultLayout, with the words in the opposite order from the field
     * name.
     */
    public static int layout_default = R.id.defaultLayout;
    public static int layout_empty = R.id.layout_empty;
    public static int layout_empty_category = R.id.layout_empty_category;
    public static int layout_error = R.id.layout_error;
    public static int layout_header = R.id.layout_header;
    public static int layout_header_content = R.id.layout_header_content;
    public static int layout_history = R.id.layout_history;
    public static int layout_hot = R.id.layout_hot;
    public static int layout_page_empty = R.id.layout_page_empty;
    public static int layout_replies = R.id.layout_replies;
    public static int layout_server_error_reasons = R.id.layout_server_error_reasons;
    public static int layout_tags = R.id.layout_tags;
    public static int layout_top = R.id.layout_top;
    public static int layout_username = R.id.layout_username;
    public static int llInfo = R.id.llInfo;
    public static int llTags = R.id.llTags;
    public static int llUpdateProgress = R.id.llUpdateProgress;
    public static int loadingOverlay = R.id.loadingOverlay;
    public static int lockOverlay = R.id.lockOverlay;
    public static int lock_screen = R.id.lock_screen;
    public static int menu_account = R.id.menu_account;
    public static int menu_activate = R.id.menu_activate;
    public static int menu_change_password = R.id.menu_change_password;
    public static int menu_clear_cache = R.id.menu_clear_cache;
    public static int menu_contact = R.id.menu_contact;
    public static int menu_download = R.id.menu_download;
    public static int menu_favorite = R.id.menu_favorite;
    public static int menu_feedback = R.id.menu_feedback;
    public static int menu_history = R.id.menu_history;
    public static int menu_settings = R.id.menu_settings;
    public static int menu_version = R.id.menu_version;
    /**
     * panelSkipContainer reads skipPanel, while panel_skip, a few names below, reads
     * skipPanelContent. These are two different ids, and a view carries one id, so a view found
     * under one name is never the one found under the other.
     */
    public static int panelSkipContainer = R.id.skipPanel;
    /**
     * panel_right here reads the view id panelContent, while LayoutIds.panel_right reads the
     * layout R.layout.panel_right; the two share a simple name but hold values of different
     * resource types. Passing ViewIds.panel_right where a layout id is expected still compiles,
     * since both are int, but names a different resource. panel_skip and LayoutIds.panel_skip
     * differ the same way.
     */
    public static int panel_right = R.id.panelContent;
    /**
     * panel_right_content reads scrollView2 and panel_right_title reads tvPanelTitle; as with
     * panel_right, neither field name matches the R id it holds.
     */
    public static int panel_right_content = R.id.scrollView2;
    public static int panel_right_title = R.id.tvPanelTitle;
    public static int panel_skip = R.id.skipPanelContent;
    public static int pbUpdateProgress = R.id.pbUpdateProgress;
    public static int pb_cast_searching = R.id.pb_cast_searching;
    public static int playerBottomBar = R.id.playerBottomBar;
    public static int playerBtnBack = R.id.playerBtnBack;
    public static int playerView = R.id.playerView;
    public static int progress = R.id.progress;
    public static int progressBar = R.id.progressBar;
    public static int progressBarContainer = R.id.progressBarContainer;
    /**
     * progressDialogAllDurationText, progressDialogCurrentDurationText, progressDialogImage and
     * progressDialogProgress read tvDuration, tvCurrent, durationImageTip and durationProgressbar,
     * the same entries as the fields with those names. AllDuration maps to tvDuration and
     * CurrentDuration to tvCurrent.
     */
    public static int progressDialogAllDurationText = R.id.tvDuration;
    public static int progressDialogCurrentDurationText = R.id.tvCurrent;
    public static int progressDialogImage = R.id.durationImageTip;
    public static int progressDialogProgress = R.id.durationProgressbar;
    /**
     * progressEpisode reads progressBar and equals the progressBar field above. findViewById
     * returns the first view with a matching id that it meets in the searched tree, so if one tree
     * held several views with progressBar, both names would reach the same first one. Searching
     * from a narrower parent view is what picks another.
     */
    public static int progressEpisode = R.id.progressBar;
    public static int progressLoading = R.id.progressLoading;
    public static int progressMore = R.id.progressMore;
    public static int progressTimeCapsuleLayer = R.id.progressTimeCapsuleLayer;
    public static int progress_bar = R.id.progress_bar;
    public static int progress_loading = R.id.progress_loading;
    public static int rankListTvEmpty = R.id.rankListTvEmpty;
    public static int rankViewPager = R.id.rankViewPager;
    public static int recyclerAvatars = R.id.recyclerAvatars;
    public static int recyclerCategory = R.id.recyclerCategory;
    public static int recyclerChipArea = R.id.recyclerChipArea;
    public static int recyclerChipClass = R.id.recyclerChipClass;
    public static int recyclerChipExtendClass = R.id.recyclerChipExtendClass;
    public static int recyclerChipLang = R.id.recyclerChipLang;
    public static int recyclerChipOrder = R.id.recyclerChipOrder;
    public static int recyclerChipYear = R.id.recyclerChipYear;
    public static int recyclerComment = R.id.recyclerComment;
    public static int recyclerEpisode = R.id.recyclerEpisode;
    public static int recyclerList = R.id.recyclerList;
    public static int recyclerOfflineEpisodes = R.id.recyclerOfflineEpisodes;
    public static int recyclerRank = R.id.recyclerRank;
    public static int recyclerRecommend = R.id.recyclerRecommend;
    public static int recyclerResult = R.id.recyclerResult;
    public static int recyclerSourceBottom = R.id.recyclerSourceBottom;
    public static int recyclerSpeedOverlay = R.id.recyclerSpeedOverlay;
    public static int recyclerVideo = R.id.recyclerVideo;
    public static int recyclerView = R.id.recyclerView;
    public static int recycler_episode = R.id.recycler_episode;
    public static int recycler_episode_all = R.id.recycler_episode_all;
    public static int recycler_history = R.id.recycler_history;
    public static int recycler_hot = R.id.recycler_hot;
    public static int recycler_page = R.id.recycler_page;
    public static int recycler_replies = R.id.recycler_replies;
    /**
     * recycler_section reads recyclerView and so equals the recyclerView field. Each of the other
     * recycler_ names, such as recycler_page and recycler_history, reads an id of its own name.
     */
    public static int recycler_section = R.id.recyclerView;
    public static int recycler_source = R.id.recycler_source;
    public static int refresh_layout = R.id.refresh_layout;
    public static int rvEpisodes = R.id.rvEpisodes;
    public static int rv_cast_devices = R.id.rv_cast_devices;
    public static int rv_cast_episodes = R.id.rv_cast_episodes;
    public static int rv_episodes = R.id.rv_episodes;
    public static int rv_tasks = R.id.rv_tasks;
    public static int searchBar = R.id.searchBar;
    public static int searchInput = R.id.searchInput;
    public static int seekBar = R.id.seekBar;
    /**
     * seekbar_intro reads seekSkipStart and seekbar_outro reads seekSkipEnd. tv_skip_intro_time
     * and tv_skip_outro_time further down pair with tvSkipStart and tvSkipEnd in the same start
     * and end order.
     */
    public static int seekbar_intro = R.id.seekSkipStart;
    public static int seekbar_outro = R.id.seekSkipEnd;
    public static int small_close = R.id.small_close;
    public static int speedOverlay = R.id.speedOverlay;
    public static int start = R.id.start;
    public static int statusBarPlaceholder = R.id.statusBarPlaceholder;
    public static int surface_container = R.id.surface_container;
    public static int swipeRefresh = R.id.swipeRefresh;
    /**
     * switch_skip reads switchSkip, the camel-case form of its own name.
     */
    public static int switch_skip = R.id.switchSkip;
    public static int tabContentDiscuss = R.id.tabContentDiscuss;
    public static int tabContentVideo = R.id.tabContentVideo;
    public static int tabDiscuss = R.id.tabDiscuss;
    public static int tabDiscussContainer = R.id.tabDiscussContainer;
    public static int tabDiscussIndicator = R.id.tabDiscussIndicator;
    public static int tabDrama = R.id.tabDrama;
    public static int tabHome = R.id.tabHome;
    public static int tabLayout = R.id.tabLayout;
    public static int tabRank = R.id.tabRank;
    public static int tabUser = R.id.tabUser;
    public static int tabVideo = R.id.tabVideo;
    public static int tabVideoContainer = R.id.tabVideoContainer;
    public static int tabVideoIndicator = R.id.tabVideoIndicator;
    public static int tab_all = R.id.tab_all;
    public static int tab_category = R.id.tab_category;
    public static int tab_downloaded = R.id.tab_downloaded;
    public static int tab_downloading = R.id.tab_downloading;
    public static int thumb = R.id.thumb;
    public static int title = R.id.title;
    public static int toolbar = R.id.toolbar;
    public static int topBar = R.id.topBar;
    public static int total = R.id.total;
    public static int tvActor = R.id.tvActor;
    public static int tvAllEpisodes = R.id.tvAllEpisodes;
    public static int tvBriefMeta = R.id.tvBriefMeta;
    public static int tvBriefToggle = R.id.tvBriefToggle;
    public static int tvCapsuleCurrent = R.id.tvCapsuleCurrent;
    public static int tvCapsuleTotal = R.id.tvCapsuleTotal;
    public static int tvCategory = R.id.tvCategory;
    public static int tvClarity = R.id.tvClarity;
    public static int tvCommentCancel = R.id.tvCommentCancel;
    public static int tvCommentSend = R.id.tvCommentSend;
    public static int tvCurrent = R.id.tvCurrent;
    public static int tvDescription = R.id.tvDescription;
    public static int tvDirector = R.id.tvDirector;
    public static int tvDuration = R.id.tvDuration;
    public static int tvEmpty = R.id.tvEmpty;
    public static int tvEpName = R.id.tvEpName;
    public static int tvEpisode = R.id.tvEpisode;
    public static int tvEpisodeInfo = R.id.tvEpisodeInfo;
    public static int tvEpisodePill = R.id.tvEpisodePill;
    /**
     * tvEpisodeSize reads tv_file_size and tvEpisodeTitle reads tv_episode_num, so they equal the
     * tv_file_size and tv_episode_num fields. tvEpisode and tv_episode, by contrast, are different
     * R entries with different values.
     */
    public static int tvEpisodeSize = R.id.tv_file_size;
    public static int tvEpisodeTitle = R.id.tv_episode_num;
    public static int tvError = R.id.tvError;
    public static int tvErrorChangeSource = R.id.tvErrorChangeSource;
    public static int tvErrorRetry = R.id.tvErrorRetry;
    public static int tvErrorSubtitle = R.id.tvErrorSubtitle;
    public static int tvErrorTitle = R.id.tvErrorTitle;
    public static int tvFuncFavorite = R.id.tvFuncFavorite;
    public static int tvGroupInfo = R.id.tvGroupInfo;
    public static int tvHint = R.id.tvHint;
    public static int tvMetaFull = R.id.tvMetaFull;
    public static int tvName = R.id.tvName;
    public static int tvProgress = R.id.tvProgress;
    public static int tvProgressTime = R.id.tvProgressTime;
    public static int tvRecommendTitle = R.id.tvRecommendTitle;
    public static int tvSource = R.id.tvSource;
    public static int tvSpeedInfo = R.id.tvSpeedInfo;
    public static int tvSpeedTip = R.id.tvSpeedTip;
    public static int tvSpeedToast = R.id.tvSpeedToast;
    public static int tvStatus = R.id.tvStatus;
    public static int tvStatusTime = R.id.tvStatusTime;
    public static int tvTime = R.id.tvTime;
    public static int tvTitle = R.id.tvTitle;
    public static int tvTopTitle = R.id.tvTopTitle;
    public static int tvUpdateLog = R.id.tvUpdateLog;
    public static int tvUpdateProgressPercent = R.id.tvUpdateProgressPercent;
    public static int tvUpdateProgressText = R.id.tvUpdateProgressText;
    public static int tvUpdateVersion = R.id.tvUpdateVersion;
    public static int tvVodName = R.id.tvVodName;
    public static int tv_account_value = R.id.tv_account_value;
    public static int tv_area = R.id.tv_area;
    public static int tv_badge = R.id.tv_badge;
    public static int tv_blurb = R.id.tv_blurb;
    public static int tv_brief_actor = R.id.tv_brief_actor;
    public static int tv_brief_area = R.id.tv_brief_area;
    public static int tv_brief_content = R.id.tv_brief_content;
    public static int tv_brief_director = R.id.tv_brief_director;
    public static int tv_brief_title = R.id.tv_brief_title;
    public static int tv_brief_type = R.id.tv_brief_type;
    public static int tv_brief_year = R.id.tv_brief_year;
    public static int tv_cache_size = R.id.tv_cache_size;
    public static int tv_cast_device_address = R.id.tv_cast_device_address;
    public static int tv_cast_device_count = R.id.tv_cast_device_count;
    public static int tv_cast_device_name = R.id.tv_cast_device_name;
    public static int tv_cast_device_state = R.id.tv_cast_device_state;
    public static int tv_cast_empty_sub = R.id.tv_cast_empty_sub;
    public static int tv_cast_source_name = R.id.tv_cast_source_name;
    public static int tv_cast_state_text = R.id.tv_cast_state_text;
    public static int tv_cast_video_episode = R.id.tv_cast_video_episode;
    public static int tv_cast_video_title = R.id.tv_cast_video_title;
    public static int tv_content = R.id.tv_content;
    public static int tv_controller_title = R.id.tv_controller_title;
    public static int tv_description = R.id.tv_description;
    public static int tv_duration_info = R.id.tv_duration_info;
    public static int tv_episode = R.id.tv_episode;
    public static int tv_episode_info = R.id.tv_episode_info;
    public static int tv_episode_mark = R.id.tv_episode_mark;
    public static int tv_episode_num = R.id.tv_episode_num;
    public static int tv_episodes = R.id.tv_episodes;
    public static int tv_error = R.id.tv_error;
    public static int tv_file_size = R.id.tv_file_size;
    public static int tv_hint = R.id.tv_hint;
    public static int tv_history_empty = R.id.tv_history_empty;
    /**
     * tv_history_word reads tvTag and tv_hot_word reads tvWord; no other field here reads either
     * id.
     */
    public static int tv_history_word = R.id.tvTag;
    public static int tv_hot_word = R.id.tvWord;
    public static int tv_meta = R.id.tv_meta;
    public static int tv_name = R.id.tv_name;
    public static int tv_notice_content = R.id.tv_notice_content;
    public static int tv_notice_title = R.id.tv_notice_title;
    public static int tv_progress_badge = R.id.tv_progress_badge;
    /**
     * tv_rank reads tvIndex, the only field in the class that does.
     */
    public static int tv_rank = R.id.tvIndex;
    public static int tv_reason_index = R.id.tv_reason_index;
    public static int tv_reason_text = R.id.tv_reason_text;
    public static int tv_remarks = R.id.tv_remarks;
    public static int tv_reply = R.id.tv_reply;
    public static int tv_reply_toggle = R.id.tv_reply_toggle;
    public static int tv_report = R.id.tv_report;
    /**
     * tv_result_detail reads tv_result_message, whereas tv_result_title on the next line reads an
     * id of its own name.
     */
    public static int tv_result_detail = R.id.tv_result_message;
    public static int tv_result_title = R.id.tv_result_title;
    public static int tv_score = R.id.tv_score;
    public static int tv_server_error_subtitle = R.id.tv_server_error_subtitle;
    public static int tv_server_error_title = R.id.tv_server_error_title;
    /**
     * tv_skip reads skipView and tv_skip_done reads btnSkipPanelAction, so the second name points
     * at an id with a btn prefix. Comparisons against tv_skip_done match the view carrying
     * btnSkipPanelAction.
     */
    public static int tv_skip = R.id.skipView;
    public static int tv_skip_done = R.id.btnSkipPanelAction;
    public static int tv_skip_intro_time = R.id.tvSkipStart;
    public static int tv_skip_outro_time = R.id.tvSkipEnd;
    public static int tv_source_count = R.id.tv_source_count;
    public static int tv_source_name = R.id.tv_source_name;
    /**
     * tv_summary_default and tv_summary_long read tvCurrentSpeed and tvCurrentLongPressSpeed, the
     * same default and long pairing as chip_container_default and chip_container_long.
     */
    public static int tv_summary_default = R.id.tvCurrentSpeed;
    public static int tv_summary_long = R.id.tvCurrentLongPressSpeed;
    public static int tv_time = R.id.tv_time;
    public static int tv_title = R.id.tv_title;
    public static int tv_type = R.id.tv_type;
    public static int tv_username = R.id.tv_username;
    public static int tv_version = R.id.tv_version;
    public static int tv_vip_expire = R.id.tv_vip_expire;
    public static int tv_vod_name = R.id.tv_vod_name;
    public static int tv_year = R.id.tv_year;
    /**
     * txt_section_more reads tv_more and txt_section_title reads tv_group_title. These are the
     * only txt_ names in the class, and neither matches its R id.
     */
    public static int txt_section_more = R.id.tv_more;
    public static int txt_section_title = R.id.tv_group_title;
    public static int vCapsuleDivider = R.id.vCapsuleDivider;
    public static int v_cast_dot = R.id.v_cast_dot;
    public static int viewPagerBanner = R.id.viewPagerBanner;
    public static int viewPagerCategory = R.id.viewPagerCategory;
    public static int viewpager_result = R.id.viewpager_result;
}
