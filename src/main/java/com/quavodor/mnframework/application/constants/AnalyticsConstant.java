/*
 * Fixed string labels: CATEGORY_ names for screens or features and ACTION_ names for controls or
 * events within them. All fields are implicitly public static final, so they can be read without
 * an instance, and implementing classes can use them unqualified. Values are matched as exact,
 * case-sensitive strings, and several constants share one value.
 */
package com.quavodor.mnframework.application.constants;

public interface AnalyticsConstant {
    /**
     * The value uses mixed case, Add_Fab_Rippl, not the upper-case spelling of the constant name.
     */
    public static final String CATEGORY_Add_FAB_RIPPL = "Add_Fab_Rippl";
    public static final String CATEGORY_CHAT = "Chat";
    public static final String CATEGORY_RIPPL = "Rippls";
    public static final String CATEGORY_FILTER = "Filter";
    public static final String CATEGORY_POST_RIPPL = "Post_Rippl";
    public static final String CATEGORY_LIBRARY = "Library";
    public static final String CATEGORY_SWIPE_REFRESH = "Swipe_Refresh";
    public static final String CATEGORY_Add_LIBRARY_FAB = "Add_library_fab";
    /**
     * This value uses a space where Post_Rippl uses an underscore, so it must be written verbatim.
     */
    public static final String CATEGORY_POST_LIBRARY = "Post Library";
    public static final String CATEGORY_OPEN_LIBRARY_CARD = "Open_Library_Card";
    public static final String CATEGORY_OPEN_RIPPL_CARD = "Open_Rippl_Card";
    /**
     * Equal to ACTION_HEADER, ACTION_Header and ACTION_CHAT_HEADER, so code comparing only the
     * string cannot tell them apart.
     */
    public static final String CATEGORY_HEADER = "Header";
    public static final String CATEGORY_MY_PROFILE = "My Profile";
    public static final String CATEGORY_OTHER_USER_PROFILE = "Other User Profile";
    public static final String CATEGORY_ON_BOARD = "Onboard";
    public static final String CATEGORY_INVITE = "Invite";
    public static final String CATEGORY_SPLASH = "Splash";
    public static final String ACTION_HEADER = "Header";
    public static final String ACTION_FILTER_LIBRARY = "Filter Library";
    public static final String ACTION_ADD = "Add";
    /**
     * Despite its name, this holds "Chat Screen", the same value as ACTION_CHAT_CHAT_SCREEN.
     */
    public static final String ACTION_SEARCH = "Chat Screen";
    public static final String ACTION_RIPPLS = "Rippls";
    public static final String ACTION_CHAT = "Chat";
    public static final String ACTION_SHARE = "Share";
    public static final String ACTION_CAMERA = "Camera";
    public static final String ACTION_GALLERY = "Gallery";
    public static final String ACTION_DOODLE = "Doodle";
    public static final String ACTION_CROSS = "Cross";
    public static final String ACTION_PREVIEW_ICON = "Preview_Icon";
    public static final String ACTION_STATUS = "Status";
    public static final String ACTION_SUBJECT = "Subject";
    public static final String ACTION_SETTINGS = "Settings";
    public static final String ACTION_PDF = "PDF";
    public static final String ACTION_COMMENT = "Comment";
    public static final String ACTION_COMMENT_SENT = "Comment_Sent";
    public static final String ACTION_LIKE = "Like";
    public static final String ACTION_REPORT = "Report";
    public static final String ACTION_BLOCK = "Block";
    public static final String ACTION_MORE = "More";
    public static final String ACTION_TYPE = "Type";
    public static final String ACTION_GRADE = "Grade";
    public static final String ACTION_SECTION = "Section";
    public static final String ACTION_GENDER = "Gender";
    public static final String ACTION_CONFIRM_SCHOOL = "Confirm School";
    public static final String ACTION_MOBILE_VERIFY = "Mobile Verify";
    public static final String ACTION_EXAM_TYPE = "Exam Type";
    public static final String ACTION_MY_ACTIVITIES = "My Activities";
    public static final String ACTION_LINK_ACCOUNT = "Link Account";
    public static final String ACTION_PROFILE = "Profile";
    /**
     * The leading space is part of the value, so it does not equal "Selfie Popup".
     */
    public static final String ACTION_SELFIE = " Selfie Popup";
    public static final String ACTION_Year = "Year";
    public static final String ACTION_START_NOW = "Start Now";
    public static final String ACTION_DROPDOWN = "Dropdown";
    /**
     * ACTION_Year and ACTION_Header differ in case from their neighbours; Java names are
     * case-sensitive, so ACTION_Header is a separate constant from ACTION_HEADER, with the same
     * value.
     */
    public static final String ACTION_Header = "Header";
    public static final String ACTION_CARD = "Card";
    public static final String ACTION_PHOTO_NAME = "Photo Name";
    /**
     * The two invite screens are told apart only by their number, Screen 1 and Screen 2.
     */
    public static final String ACTION_INVITE_SCREEN_1 = "Screen 1";
    public static final String ACTION_INVITE_SCREEN_2 = "Screen 2";
    public static final String ACTION_INVITE_CODE = "Invite Code";
    public static final String ACTION_CHAT_HEADER = "Header";
    public static final String ACTION_CHAT_CHAT_SCREEN = "Chat Screen";
    public static final String ACTION_CHAT_LIST = "List";
    public static final String ACTION_DELETE_CHAT = "Delete Chat";
    /**
     * Uses an underscore like Comment_Sent, unlike spaced values such as Delete Chat.
     */
    public static final String ACTION_DOWNLOAD_FILE = "Download_File";
}
