/*
 * Names each request operation with a fixed integer from 1 to 21 that getAppUrlCode returns;
 * GenericRequest and GenericResponse each carry one to say which operation they concern.
 */
package com.sydetec.model;

public enum AppUrlCode {
    USER_REG(1),
    LOGIN(2),
    FORGOT_PWD(3),
    GET_USER_DETAILS(4),
    UPDATE_USER_DETAILS(5),
    CREATE_ADDRESS(6),
    UPDATE_ADDRESS(7),
    DELETE_ADDRESS(8),
    GET_USER_ADDRESS_LIST(9),
    CREATE_UOM(10),
    UPDATE_UOM(11),
    DELETE_UOM(12),
    CREATE_PRODUCT(13),
    UPDATE_PRODUCT(14),
    GET_PRODUCT_LIST(15),
    CREATE_ORDER(16),
    EDIT_ORDER(17),
    GET_ORDER_LIST(18),
    CHANGE_PASSWORD(19),
    GET_PAST_ORDER_LIST(20),
    GET_LAST_ORDER(21);

    /**
     * Every constant has a distinct value, so the number alone identifies the operation.
     */
    private int value;

    private AppUrlCode(int value) {
        this.value = value;
    }

    public int getAppUrlCode() {
        return value;
    }
}
