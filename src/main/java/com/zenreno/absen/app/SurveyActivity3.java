/*
 * Same survey screen and upload as SurveyActivity2, but sends survey value "2".
 */
package com.zenreno.absen.app;

public class SurveyActivity3 extends SurveyActivity2 {
	@Override
	protected String survey() {
		return "2";
	}
}
