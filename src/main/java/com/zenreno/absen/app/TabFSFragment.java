package com.zenreno.absen.app;

// FACING SHARE tab: the SELL OUT tab's rows, stored with flag "FS"
public class TabFSFragment extends TabSOFragment {

	public TabFSFragment() {
		FLAG = "FS";
	}
}
