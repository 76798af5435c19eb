package com.selladex.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immutable 6-byte MAC address; invalid or unparseable input yields EMPTY_MAC rather than null,
 * except getByString(null).
 */
public final class MacAddress implements Serializable
{
	private static final Logger log = LogManager.getLogger(MacAddress.class);
	private static final long serialVersionUID = -5677989656969264298L;

	public static final MacAddress EMPTY_MAC = getByBytes(new byte[]{0,0,0,0,0,0});

	private static final String DEFAULT_DELIMITOR = ":";

	private String addressString;
	private byte[] addressBytes;

	private MacAddress()
	{
	}

	public byte[] getAddressBytes()
	{
		// Returns a copy so callers cannot change the stored bytes.
		return addressBytes == null ? null : addressBytes.clone();
	}
	private void setAddressBytes(byte[] addressBytes)
	{
		this.addressBytes = addressBytes;
		// Clears the cached text so getAddressString rebuilds it from the new bytes.
		this.addressString = null;
	}

	public String getAddressString()
	{
		if(addressString == null)
		{
			//General/vanilla toStringMethod
			StringBuilder addr = new StringBuilder();
			for(byte b : addressBytes)
			{
				// Each byte becomes two upper-case hex digits, so {0x0A, 0xFF, ...} gives
				// "0A:FF:...".
				addr.append(DEFAULT_DELIMITOR).append(String.format("%02X", b));
			}
			addressString = addr.substring(1);
		}

		return addressString;
	}

	public String getAddressString(String delimitor)
	{
		// Swaps the default ":" for the given delimiter, so "-" gives "0A-FF-...".
		return getAddressString().replace(DEFAULT_DELIMITOR, delimitor);
	}

	public boolean isValidAddress()
	{
		// Validity means only "not all zero"; any other six bytes count as valid.
		return !EMPTY_MAC.equals(this);
	}

	private String[] toDecimalStringArray()
	{

		byte[] blocks = this.getAddressBytes();
		String[] decimalArray = new String[6];                // 6 array of decimal
		for (int i = 0; i < 6; i++) 
		{
			byte block = blocks[i];
			// Masking with 0xFF makes bytes unsigned, so (byte) 0xFF gives "255" instead of "-1".
			decimalArray[i] = Integer.toString(block & 0xFF);          // hex to dec
		}
		return decimalArray;
	}

	public String toDecimalString (String delim)
	{
		StringBuilder output = new StringBuilder();
		for (String block : toDecimalStringArray())
		{
			output.append(delim).append(block);
		}
		// Drops the leading delimiter, whatever its length.
		return output.substring(delim.length());
	}

	public static boolean isValid(MacAddress mac)
	{
		return mac != null && mac.isValidAddress();
	}

	public static MacAddress getByString(String addr)
	{
		//If passed null simply realize its null and move on
		if (addr == null)
			return null;

		//Net new address with no leading delimiters to accommodate an embedded definition with delimiter/whitespace creeping in
		addr = addr.replaceFirst("^[-.:\\s]+", "");
		addr = addr.trim();

		//So lets look at this as just delimited, or delimit-less
		final String[] parts = addr.split("[-.:\\s]+");

		//Ok we need to do no nonsense here, if there are 6 parts, they need to be there -- they can be whatever though
		if (parts.length == 1)
		{
		    //No delimiter
            return getByStringNoDelim(addr);
        }
		else if (parts.length < 6)
        {
		    log.warn("MacAddress doesn't have enough octets to parse correctly: " + addr);
		    return EMPTY_MAC;
        }

		// Six or more parts are accepted; only the first six are parsed.
		return getByBytes(parts);
	}

    //Parse a 12 character address written without delimiters
    private static MacAddress getByStringNoDelim(String addr)
    {
        if (addr.length() != 12)
        {
            //Not enough data to parse
            log.warn("MacAddress not correct length to parse: " + addr);
            return EMPTY_MAC;
        }

        return getByBytes(new String[]{
                addr.substring(0,2),
                addr.substring(2,4),
                addr.substring(4,6),
                addr.substring(6,8),
                addr.substring(8,10),
                addr.substring(10,12),
                });
    }

	public static MacAddress getByBytes(String[] addr)
	{
		final int byteSize = 6;
		byte[] bytes = new byte[byteSize];
		for(int i = 0; i < byteSize; i++)
		{
			try
			{
				// Parses each part as hex; values above 0xFF are truncated by the byte cast, so
				// "1FF" becomes 0xFF.
				bytes[i] = (byte) Integer.parseInt(addr[i], 16);
			}
			catch(NumberFormatException ex)
			{
				log.warn("Bad input for MacAddress part: " + addr[i]);
				return EMPTY_MAC;
			}
		}

		//Process array as byte[]
		return getByBytes(bytes);
	}

	public static MacAddress getByBytes(byte[] addr)
	{

        if(addr == null)
        {
            return EMPTY_MAC;
        }

		if(addr.length < 6)
		{
			//Not enough data
			log.warn("MacAddress doesn't have enough octets to parse correctly: " + Arrays.toString(addr));
			return EMPTY_MAC;
		}

		//Remove unwanted octets
		//Only the first 6 are kept
		addr = Arrays.copyOfRange(addr, 0, 6);

		MacAddress mac = new MacAddress();
		mac.setAddressBytes(addr);

		return mac;
	}

	public static MacAddress getLocalMacAddress() throws SocketException
	{
		MacAddress macAddr = EMPTY_MAC;

		//Check eth0
		NetworkInterface netIf = NetworkInterface.getByName("eth0");

		//If eth0 is not usable, fall back to eth1
		if(netIf == null || netIf.isLoopback() || !netIf.isUp())
		{
			// eth1 is tried whenever eth0 is missing, loopback or down.
			netIf = NetworkInterface.getByName("eth1");
		}

		if(netIf != null && !netIf.isLoopback() && netIf.isUp())
		{
			macAddr = getByBytes( netIf.getHardwareAddress() );
		}

		return macAddr;
	}

	public static MacAddress getByValidOrASCIIString(String addr) throws UnsupportedEncodingException
	{
		MacAddress mac = getByString(addr);

		//Check string version, was it valid??
		if(addr != null && !mac.isValidAddress())
		{
			// If the text is not a parseable address, its ASCII bytes are used directly, so a
			// 6-character string becomes the six byte values of its characters.
			final byte[] b = addr.getBytes("US-ASCII");
			mac = getByBytes(b);
		}

		return mac;
	}

	public boolean matchesToRegex(String regex)
	{
		// EMPTY_MAC never matches, whatever the pattern.
		return isValidAddress() && this.toString().matches(regex);
	}


	@Override
	public String toString()
	{
		return getAddressString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) 
		{
			return false;
		}
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		final MacAddress other = (MacAddress) obj;
		if (!Arrays.equals(this.getAddressBytes(), other.getAddressBytes())) 
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + (this.getAddressBytes() != null ? Arrays.hashCode(this.addressBytes) : 0);
		return hash;
	}
}
