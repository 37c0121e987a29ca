/*
 * Outcome codes returned by the account service calls and their response parsers.
 */
package com.teltario.account;

public enum WSResultCode {
    SUCCESS,
    PASSWORD_ERROR,
    ACCOUNT_ERROR,
    EMPTY_PARAMETER,
    ALL_PARAMETERS_ERROR,
    RESET_PASSWORD,
    ACCESS_NETWORK_TIMEOUT,
    NO_NETWORK_ERROR,
    EXECUTION_ERROR,
    ALREADY_REGISTERED,
    SSO_UNREGISTERED,
    UNKOWN_ERROR,
    EXCEPTION;
}
