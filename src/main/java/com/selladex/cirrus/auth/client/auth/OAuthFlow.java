/*
 * Lists four OAuth flow kinds as plain constants without fields.
 */
package com.selladex.cirrus.auth.client.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
