package com.misatro.cncplatform.utils;

/**
 * 초성 검색: 검색어의 초성(ㄱ ~ ㅎ)은 그 초성으로 시작하는 글자와 맞고, 다른 글자는 같아야 맞는다.
 */
public class ChosungSearchUtil {

	/** 한글 음절의 초성 19개, 음절 코드 순서대로 */
	private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	private static final char HANGUL_FIRST = '가';
	private static final char HANGUL_LAST = '힣';
	/** 초성 하나에 딸린 음절 수 (중성 21 x 종성 28) */
	private static final int SYLLABLES_PER_CHOSUNG = 21 * 28;

	/**
	 * value 안에 search 가 이어진 글자로 들어 있으면 true, 예: "홍길동" 은 "ㄱㄷ", "길ㄷ" 과 맞는다.
	 * value 가 null 이면 false, search 가 비어 있으면 true.
	 */
	public static boolean matchString(String value, String search) {
		if (value == null) {
			return false;
		}
		for (int start = 0; start + search.length() <= value.length(); start++) {
			int i = 0;
			while (i < search.length() && matchChar(value.charAt(start + i), search.charAt(i))) {
				i++;
			}
			if (i == search.length()) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchChar(char target, char search) {
		if (target == search) {
			return true;
		}
		int chosung = CHOSUNG.indexOf(search);
		return chosung >= 0 && target >= HANGUL_FIRST && target <= HANGUL_LAST
				&& (target - HANGUL_FIRST) / SYLLABLES_PER_CHOSUNG == chosung;
	}
}
