/*
 * Holds forty-six named int values as mutable public static fields of an abstract class, each set
 * once in declaration order when the class is first initialized. Reads go through the class name
 * and share one copy, so reassigning a field affects every reader.
 */
package resourceids;

public abstract class StringIds {
    /**
     * Declaration order is not numeric order: the third field, 2131952718, falls between the first
     * two, 2131952716 and 2131952722.
     */
    public static int string_7f13044c = 2131952716;

    public static int string_7f130452 = 2131952722;

    public static int string_7f13044e = 2131952718;

    public static int string_7f130453 = 2131952723;

    public static int string_7f130458 = 2131952728;

    public static int string_7f130459 = 2131952729;

    public static int string_7f13045a = 2131952730;

    public static int string_7f13045c = 2131952732;

    public static int string_7f13045f = 2131952735;

    public static int string_7f130460 = 2131952736;

    public static int string_7f130461 = 2131952737;

    public static int string_7f130479 = 2131952761;

    public static int string_7f13047a = 2131952762;

    public static int string_7f130484 = 2131952772;

    public static int string_7f130485 = 2131952773;

    public static int string_7f130486 = 2131952774;

    public static int string_7f13049a = 2131952794;

    public static int string_7f13049c = 2131952796;

    public static int string_7f1304a4 = 2131952804;

    /**
     * 2131952808 here is the largest initial value. The next field drops to 2131951906, the
     * smallest, a span of 902.
     */
    public static int string_7f1304a8 = 2131952808;

    public static int string_7f130122 = 2131951906;

    public static int string_7f13019a = 2131952026;

    public static int string_7f1301c8 = 2131952072;

    public static int string_7f130204 = 2131952132;

    public static int string_7f13020e = 2131952142;

    public static int string_7f130233 = 2131952179;

    public static int string_7f130269 = 2131952233;

    public static int string_7f13033b = 2131952443;

    /**
     * Seven fields starting here hold the consecutive values 2131952508 to 2131952514. The run
     * then skips 2131952515 and continues at 2131952516.
     */
    public static int string_7f13037c = 2131952508;

    public static int string_7f13037d = 2131952509;

    public static int string_7f13037e = 2131952510;

    public static int string_7f13037f = 2131952511;

    public static int string_7f130380 = 2131952512;

    public static int string_7f130381 = 2131952513;

    public static int string_7f130382 = 2131952514;

    public static int string_7f130384 = 2131952516;

    public static int string_7f130385 = 2131952517;

    public static int string_7f130386 = 2131952518;

    public static int string_7f130397 = 2131952535;

    public static int string_7f1303c3 = 2131952579;

    public static int string_7f13040a = 2131952650;

    public static int string_7f13040c = 2131952652;

    public static int string_7f13040f = 2131952655;

    public static int string_7f130437 = 2131952695;

    public static int string_7f130438 = 2131952696;

    /**
     * The last field, 2131952704, stays below 2131952716, the first field's value.
     */
    public static int string_7f130440 = 2131952704;
  }
