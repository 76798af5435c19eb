/*
 * Puts a JWT into the Authorization header of each outgoing request, first refreshing the token
 * through AuthService whenever RsJwt reports it expired.
 */
package com.selladex.connection;

import com.selladex.auth.AuthService;
import com.selladex.auth.RsJwt;
import com.selladex.exceptions.JwtRequestException;
import com.selladex.exceptions.UnauthorizedServiceException;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class LocationRequestsInterceptor implements HttpRequestInterceptor {

    private RsJwt rsJwt;

    public LocationRequestsInterceptor() {
        this.rsJwt = RsJwt.getInstance();
    }

    @Override
    public void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
        // The refresh runs on the request thread, so an expired token delays the request until the
        // refresh finishes or fails.
        if (rsJwt.isAccessTokenExpired()) {
            try {
                AuthService.getInstance().refreshJwt();
            } catch (UnauthorizedServiceException use) {
                throw use;
            } catch (Exception e) {
                throw new JwtRequestException("Failed to authenticate, Error: " + e);
            }
        }
        // The token is used as returned, with no prefix added here.
        httpRequest.setHeader("Authorization", rsJwt.getJwtAccessToken());
    }

}
