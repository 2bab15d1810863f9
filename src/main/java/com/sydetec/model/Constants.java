package com.sydetec.model;

/**
 * Shared keys and codes. Values starting with "com.sydetec." are intent extra keys or local
 * broadcast actions. The bare upper-case values are status codes.
 */
public class Constants {

    /**
     * Status codes travel as strings. Where an AppResponseCode constant has the same name, its
     * name() must equal the value here. NETWORK_ERROR, SERVER_ERROR and NETWORK_TIMED_OUT have no
     * enum counterpart, so AppResponseCode.valueOf would throw IllegalArgumentException on them.
     */
    public static final String FAILURE = "FAILURE";

    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    public static final String SERVER_ERROR = "SERVER_ERROR";

    public static final String NETWORK_TIMED_OUT = "NETWORK_TIMED_OUT";

    /**
     * Intent key to fetch status code in Broadcast
     */
    public static final String KEY_STATUS_CODE = "com.sydetec.key_status_code";

    /**
     * Intent key to fetch data serialized in json format in Broadcast
     */
    public static final String KEY_DATA_JSON = "com.sydetec.key_data_json";

    /**
     * Intent constant
     */
    public static final String REGISTER_USER_RESULT_IND = "com.sydetec.register_user_result_ind";

    /**
     * Intent constant
     */
    public static final String LOGIN_USER_RESULT_IND = "com.sydetec.login_user_result_ind";

    /**
     * Status code of a successful response
     */
    public static final String STATUS_SUCCESS = "SUCCESS";

    /**
     * Application shared preference file name 
     */
    public static final String APP_SHARED_PREFERENCE_FILE_NAME = "sydeTecPreference";

    /**
     * Intent constant
     */
    public static final String FORGOT_PWD_RESULT_IND = "com.sydetec.forgot_pwd_result_ind";

    /**
     * Intent constant
     */
    public static final String CHANGE_PASSWORD_RESULT_IND = "com.sydetec.change_password_result_ind";

    /**
     * Must stay equal to AppResponseCode.EMAIL_ID_DOES_NOT_EXISTS.name().
     */
    public static final String EMAIL_ID_DOES_NOT_EXISTS = "EMAIL_ID_DOES_NOT_EXISTS";

    public static final String ERROR_RESETTING_PASSWORD = "ERROR_RESETTING_PASSWORD";

    public static final String USER_WITH_EMAIL_ALREADY_EXISTS = "USER_WITH_EMAIL_ALREADY_EXISTS";

    /**
     * A receiver only gets a _RESULT_IND action that matches its IntentFilter string exactly.
     */
    public static final String UPDATE_USER_DETAILS_RESULT_IND = "com.sydetec.update_user_details_result_ind";

    public static final String GET_USER_DETAILS_RESULT_IND = "com.sydetec.get_user_details_result_ind";

    public static final String CREATE_ADDRESS_RESULT_IND = "com.sydetec.create_address_result_ind";

    public static final String UPDATE_ADDRESS_RESULT_IND = "com.sydetec.update_address_result_ind";

    public static final String DELETE_ADDRESS_RESULT_IND = "com.sydetec.delete_address_result_ind";

    public static final String ADDRESS_ID = "com.sydetec.ADDRESS_ID";

    public static final String IS_ADDRESS_SELECTION = "com.sydetec.IS_ADDRESS_SELECTION";

    public static final String GET_ADDRESS_LIST_RESULT_IND = "com.sydetec.get_address_list_result_ind";

    public static final String DELETE_ADDRESS_ADDRESS_ID = "com.sydetec.delete_address_address_id";

    public static final String SESSION_EXPIRED = "SESSION_EXPIRED";

    public static final String CREATE_ORDER_RESULT_IND = "com.sydetec.create_order_result_ind";

    public static final String GET_LAST_ORDER_RESULT_IND = "com.sydetec.get_last_order_result_ind";

    public static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";

    public static final String GET_PRODUCT_LIST_RESULT_IND = "com.sydetec.get_product_list_result_ind";
}
