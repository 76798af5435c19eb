package com.selladex.cirrus.auth.client.model;

/**
 * UserProfileTO. The user profile an AuthResultTO names; held only as a type, no field of it is read.
 */
public class UserProfileTO {
}
