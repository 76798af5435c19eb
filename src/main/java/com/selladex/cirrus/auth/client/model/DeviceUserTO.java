package com.selladex.cirrus.auth.client.model;

/**
 * DeviceUserTO. The device user an AuthResultTO names; held only as a type, no field of it is read.
 */
public class DeviceUserTO {
}
