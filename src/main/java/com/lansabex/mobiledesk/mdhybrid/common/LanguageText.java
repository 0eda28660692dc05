/*
 * Looks up a short UI message by key in a flat table of rows (key, then English, Korean and
 * Chinese text) and picks the column for the device's current language.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

import android.content.Context;

import java.util.Locale;

public class LanguageText {
	public static final String TEXTKEY_CP_SAVE = "CP_SAVE";
	public static final String TEXTKEY_CP_PASTE = "CP_PASTE";
	public static final String TEXTKEY_URL_BLOCK = "URL_BLOCK";
	public static final String TEXTKEY_TEST_VER = "TEST_VER";
	public static final String TEXTKEY_GPS_ENABLE = "GPS_ENABLE";
	public static final String TEXTKEY_GPS_BTN_ENABLE = "GPS_BTN_ENABLE";
	public static final String TEXTKEY_GPS_BTN_DISABLE = "GPS_BTN_DISABLE";

	// Key,    English,        Korean,        Chinese
	private static final String LanguageTable[] =
		{"Key",   Locale.ENGLISH.toString(),   Locale.KOREAN.toString(),     Locale.CHINESE.toString(),
		 TEXTKEY_CP_SAVE,
		 "Clipboard Saved", "복사 되었습니다.", "Clipboard Saved",
		 TEXTKEY_CP_PASTE,
		 "Clipboard Pasted", "붙여 넣었습니다.", "Clipboard Pasted",
		 TEXTKEY_URL_BLOCK,
		 "Your request is blocked.", "차단된 URL 입니다.", "Your request is blocked.",
		 TEXTKEY_TEST_VER,
		 "Using test version.\n", "현재 테스트용 버전을 사용중 입니다.\n", "Using test version.\n",
		 TEXTKEY_GPS_ENABLE,
		 "Your GPS is disabled! Would you like to enable it?", "GPS가 비활성화되어 있습니다. 활성화 시키겠습니까?", "Your GPS is disabled! Would you like to enable it?",
		 TEXTKEY_GPS_BTN_ENABLE,
		 "Enable GPS","예", "Enable GPS",
		 TEXTKEY_GPS_BTN_DISABLE,
		 "Do nothing","아니오", "Do nothing"
	};

	/**
	 * Row width; the LANG_ values are column offsets, and the header row holds the language codes
	 * at those same offsets.
	 */
	private static final int MAX_KIND_LANG = 4;
	private static final int LANG_ENGLISH = 1;
	private static final int LANG_KOREAN = 2;
	private static final int LANG_CHINESE = 3;

	/**
	 * Key 값 테이블에서 참조하여 언어 글 가져오기
	 * 
	 * @param context
	 * @param Key            Key
	 * @return Key 로 찾은 문장(해당 언어글, 없으면 Key 그대로 반환) 
	 */	
	public static String getTextString (Context context, String Key) {
		int index;
		String locale,  Text = "";

		// Starts at the first data row and steps one row at a time; for CP_PASTE the index is 8
		// and Korean text sits at 10. Without a break, a repeated key would yield its last row.
		for (index = MAX_KIND_LANG; index < LanguageTable.length; index += MAX_KIND_LANG) {
			if (LanguageTable[index].equals(Key) == true) {
				// Compared against the header's language codes; any language other than Korean or
				// Chinese uses the English column.
				locale = context.getResources().getConfiguration().locale.getLanguage();
				if (LanguageTable[LANG_KOREAN].equals(locale)) {    // 한국어 이면 
					Text = LanguageTable[index+LANG_KOREAN];
				} else if (LanguageTable[LANG_CHINESE].equals(locale)) { // 중국어 이면
					Text = LanguageTable[index+LANG_CHINESE];
				} else {
					Text = LanguageTable[index+LANG_ENGLISH];       // 영어 변환
				}
			}
		}

		// An unknown or null key leaves Text empty, so the key itself is returned.
		return "".equals(Text) ? Key : Text;
	}
}
