/*
 * Holds named int values as public static fields of an abstract class, so code reads them through
 * the class name and every reader shares one copy. The fields are not final, so any code may
 * reassign one and every later read sees the new value. Because they are not constant variables,
 * they are read at run time rather than inlined, and none can be used as a switch case label.
 * Their initial values are assigned in declaration order when the class is first initialized,
 * which the first read of any field triggers.
 */
package resourceids;

/**
 * Abstract with no abstract members, so it cannot be created with new, and no field here depends
 * on an instance.
 */
public abstract class AttrIds {
    /**
     * Declaration order does not follow value order: through attr_7f040520 the fields alternate
     * between a lower group starting at 2130969055 and an upper group starting at 2130969779.
     */
    public static int attr_7f0401df = 2130969055;

    public static int attr_7f0404b3 = 2130969779;

    public static int attr_7f0401e1 = 2130969057;

    public static int attr_7f0404c5 = 2130969797;

    public static int attr_7f040206 = 2130969094;

    public static int attr_7f0404d2 = 2130969810;

    public static int attr_7f040228 = 2130969128;

    public static int attr_7f0404e3 = 2130969827;

    public static int attr_7f04028a = 2130969226;

    public static int attr_7f0404ee = 2130969838;

    public static int attr_7f04028b = 2130969227;

    public static int attr_7f04051c = 2130969884;

    public static int attr_7f040304 = 2130969348;

    /**
     * This initial value, 2130969888, is the largest in the class, and the smallest is 2130968633,
     * so every initial value falls within a span of 1255.
     */
    public static int attr_7f040520 = 2130969888;

    /**
     * From here through attr_7f040383 the values rise without alternating, in small steps such as
     * 2130969379 to 2130969380 and then 2130969383.
     */
    public static int attr_7f040323 = 2130969379;

    public static int attr_7f040324 = 2130969380;

    public static int attr_7f040327 = 2130969383;

    public static int attr_7f040331 = 2130969393;

    public static int attr_7f040332 = 2130969394;

    public static int attr_7f040337 = 2130969399;

    public static int attr_7f040339 = 2130969401;

    public static int attr_7f04033c = 2130969404;

    public static int attr_7f040341 = 2130969409;

    public static int attr_7f040343 = 2130969411;

    public static int attr_7f040346 = 2130969414;

    public static int attr_7f040347 = 2130969415;

    public static int attr_7f040348 = 2130969416;

    public static int attr_7f040349 = 2130969417;

    public static int attr_7f04037c = 2130969468;

    public static int attr_7f04037f = 2130969471;

    public static int attr_7f040380 = 2130969472;

    public static int attr_7f040382 = 2130969474;

    public static int attr_7f040383 = 2130969475;

    /**
     * Alternation starts again here, and 2130968633, the smallest initial value, sits between
     * neighbours holding 2130969475 and 2130969476.
     */
    public static int attr_7f040039 = 2130968633;

    public static int attr_7f040384 = 2130969476;

    public static int attr_7f040042 = 2130968642;

    public static int attr_7f040385 = 2130969477;

    public static int attr_7f04005c = 2130968668;

    public static int attr_7f040386 = 2130969478;

    public static int attr_7f04007f = 2130968703;

    public static int attr_7f04038a = 2130969482;

    public static int attr_7f040081 = 2130968705;

    public static int attr_7f04038b = 2130969483;

    public static int attr_7f040082 = 2130968706;

    public static int attr_7f04038c = 2130969484;

    public static int attr_7f040083 = 2130968707;

    public static int attr_7f04038e = 2130969486;

    public static int attr_7f040084 = 2130968708;

    public static int attr_7f04038f = 2130969487;

    public static int attr_7f0400e8 = 2130968808;

    public static int attr_7f040391 = 2130969489;

    public static int attr_7f0400f7 = 2130968823;

    public static int attr_7f040392 = 2130969490;

    public static int attr_7f040106 = 2130968838;

    public static int attr_7f0403a9 = 2130969513;

    public static int attr_7f04010a = 2130968842;

    public static int attr_7f0403aa = 2130969514;

    public static int attr_7f040128 = 2130968872;

    public static int attr_7f0403ad = 2130969517;

    public static int attr_7f04012e = 2130968878;

    public static int attr_7f0403f4 = 2130969588;

    public static int attr_7f04012f = 2130968879;

    public static int attr_7f04044f = 2130969679;

    public static int attr_7f040131 = 2130968881;

    public static int attr_7f040451 = 2130969681;

    public static int attr_7f040133 = 2130968883;

    public static int attr_7f040468 = 2130969704;

    public static int attr_7f040141 = 2130968897;

    public static int attr_7f040469 = 2130969705;

    public static int attr_7f040143 = 2130968899;

    public static int attr_7f04046a = 2130969706;

    public static int attr_7f04014a = 2130968906;

    public static int attr_7f04046b = 2130969707;

    public static int attr_7f040151 = 2130968913;

    public static int attr_7f04046c = 2130969708;

    public static int attr_7f040158 = 2130968920;

    public static int attr_7f04046d = 2130969709;

    public static int attr_7f04015a = 2130968922;

    public static int attr_7f04046e = 2130969710;

    public static int attr_7f0401db = 2130969051;

    public static int attr_7f04046f = 2130969711;

    /**
     * The lower group reaches 2130969053 here and 2130969054 two fields later, just below the
     * 2130969055 held by the first field.
     */
    public static int attr_7f0401dd = 2130969053;

    public static int attr_7f04048a = 2130969738;

    public static int attr_7f0401de = 2130969054;

    /**
     * The last field holds 2130969765, and any field appended after it is initialized after every
     * field above.
     */
    public static int attr_7f0404a5 = 2130969765;
  }
