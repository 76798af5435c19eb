/*
 * Checks that popupMessageWithArgs fills the placeholders in order and keeps $ and backslashes as
 * plain text. A null argument is written as null, a placeholder with no argument left stays as it
 * is, and a null argument array returns the message unchanged.
 */
package com.selladex.config;

import com.selladex.jobs.StandInTest;

import org.junit.jupiter.api.Test;

import static com.selladex.config.UserMessages.TrayIconPopupMessages.LOCATION_FOUND_MESSAGE;
import static com.selladex.config.UserMessages.TrayIconPopupMessages.popupMessageWithArgs;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UserMessagesTest extends StandInTest {

    @Test
    void popupMessageWithArgsFillsThePlaceholdersInOrderAndLiterally() {
        assertEquals("\"Room $1 \\ B\"\n1 Main St", popupMessageWithArgs(LOCATION_FOUND_MESSAGE, "Room $1 \\ B", "1 Main St"));
        assertEquals("\"null\"\n{{$locationAddress}}", popupMessageWithArgs(LOCATION_FOUND_MESSAGE, (Object) null));
        assertEquals(LOCATION_FOUND_MESSAGE.getMessage(), popupMessageWithArgs(LOCATION_FOUND_MESSAGE, (Object[]) null));
    }
}
