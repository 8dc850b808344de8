/*
 * Checks how CountryPrefix maps a fully qualified number to a country code, a country prefix and
 * an international dialing prefix. NANP numbers start with 1 and are told apart by the three-digit
 * area code after it. Other numbers are matched by their leading country prefix, and a prefix
 * shared by several countries resolves to the one marked for it.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryPrefixTest {

	@Test
	public void nanpNumbersResolveByAreaCode() {
		assertEquals("ca", CountryPrefix.getCountryCode("14165550000"));
		assertEquals("us", CountryPrefix.getCountryCode("12125550100"));
		assertEquals("do", CountryPrefix.getCountryCode("18095550100"));
		assertEquals("pr", CountryPrefix.getCountryCode("17875550100"));
		assertEquals("jm", CountryPrefix.getCountryCode("18765550100"));
		assertEquals("tf", CountryPrefix.getCountryCode("18775550100"));
		// Area code 123 matches no row, which gives "", unlike the "??" returned for a number with
		// no known prefix at all.
		assertEquals("", CountryPrefix.getCountryCode("11234567"));
		assertEquals("1", CountryPrefix.getCountryPrefixByNumber("12125550100"));
		// Most NANP numbers get just "1", but the Jamaica row carries its area code, so its prefix
		// is "1876".
		assertEquals("1876", CountryPrefix.getCountryPrefixByNumber("18765550100"));
	}

	@Test
	public void sharedPrefixesGoToTheirMarkedCountry() {
		assertEquals("gb", CountryPrefix.getCountryCode("442079460000"));
		assertEquals("ru", CountryPrefix.getCountryCode("74951234567"));
		assertEquals("au", CountryPrefix.getCountryCode("61212345678"));
		assertEquals("rs", CountryPrefix.getCountryCode("381111234567"));
		// A number under a shared prefix still reports only "61", not a longer row.
		assertEquals("61", CountryPrefix.getCountryPrefixByNumber("61891644000"));
		assertEquals("??", CountryPrefix.getCountryCode("0123456"));
		// A leading 0 and a null number both give "??".
		assertEquals("??", CountryPrefix.getCountryCode(null));
	}

	@Test
	public void internationalPrefixOfTheFirstMatchingRow() {
		// Each number takes the international prefix of the first row its country matches: 011 for
		// 1, 0011 for 61, 810 for 7, 00 for 44, and "" when no row matches.
		assertEquals("011", CountryPrefix.getInternationalPrefix("14165550000"));
		assertEquals("0011", CountryPrefix.getInternationalPrefix("61212345678"));
		assertEquals("810", CountryPrefix.getInternationalPrefix("74951234567"));
		assertEquals("00", CountryPrefix.getInternationalPrefix("442079460000"));
		assertEquals("", CountryPrefix.getInternationalPrefix("0123"));
	}
}
