package cn.com.braviria.smartcity.sco_citizen_platform.utils;

/**
 * Intent extra keys shared by the screens.
 */
public class RequestConstant {

    /** The entity (or URL) a screen is opened with. */
    public static final String ENTITY_INTENT_KEY = "entity";

    /** How WebCommonActivity shows its page. */
    public static final String SHOW_TYPE_INTENT_KEY = "showType";
}
