package com.selladex.cirrus.auth.client.model;

/**
 * AddressTO. A company's address; held only as a type, no field of it is read.
 */
public class AddressTO {
}
