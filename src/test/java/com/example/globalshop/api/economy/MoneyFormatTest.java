/*
 * Checks MoneyFormat's conversion between stored minor units and text, at scales set through
 * configure. The @AfterEach hook reloads Config, so the scale and currency name changed here do
 * not leak into other tests.
 */
package com.example.globalshop.api.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Config;

import java.util.OptionalLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MoneyFormatTest {

    @AfterEach
    void restore() {
        Config.onLoad();
    }

    @Test
    void formatsMinorUnitsAtTheConfiguredScale() {
        // The test expects 150 to give scale 100, two decimal places.
        MoneyFormat.configure(150, "Coins");
        assertEquals(100, MoneyFormat.scale());
        assertEquals("123.45", MoneyFormat.format(12345));
        // A negative value below one unit keeps its sign and a leading zero.
        assertEquals("-0.05", MoneyFormat.format(-5));
        assertEquals("1.00 Coins", MoneyFormat.formatWithName(100));
        // 123,456,789 minor units are 1,234,567.89, shortened to one decimal of a million. 999,999
        // (9999.99) is printed in full.
        assertEquals("1.2M", MoneyFormat.formatCompact(123_456_789L));
        assertEquals("9999.99", MoneyFormat.formatCompact(999_999));
        // At scale 1 there are no decimals. The test expects the blank name to yield "Gold".
        MoneyFormat.configure(1, " ");
        assertEquals("42 Gold", MoneyFormat.formatWithName(42));
    }

    @Test
    void parsesTypedAmountsWithoutRounding() {
        MoneyFormat.configure(100, "Gold");
        assertEquals(OptionalLong.of(1250), MoneyFormat.parse("12.5"));
        // Surrounding spaces, a plus sign and thousands commas are accepted: 1,000 at scale 100 is
        // 100,000.
        assertEquals(OptionalLong.of(100_000), MoneyFormat.parse(" +1,000 "));
        assertEquals(OptionalLong.of(50), MoneyFormat.parse(".5"));
        // Zeros past the scale are allowed, because they lose nothing.
        assertEquals(OptionalLong.of(1200), MoneyFormat.parse("12.000"));
        assertTrue(MoneyFormat.parse("12.345").isEmpty(), "a third non-zero decimal is refused, not rounded");
        assertTrue(MoneyFormat.parse("-3").isEmpty());
        assertTrue(MoneyFormat.parse("1e3").isEmpty());
        assertTrue(MoneyFormat.parse(".").isEmpty());
        assertTrue(MoneyFormat.parse("99999999999999999999").isEmpty(), "overflow is malformed");
        MoneyFormat.configure(1, "Gold");
        // At scale 1 any non-zero fraction is refused.
        assertTrue(MoneyFormat.parse("12.5").isEmpty());
    }
}
