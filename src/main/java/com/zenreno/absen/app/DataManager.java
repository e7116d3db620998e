package com.zenreno.absen.app;

import java.util.ArrayList;

public class DataManager {

	// Products of the user's principle, filled by MenuUtama and StockProductActivity
	public static String[] KODE = new String[0];
	public static String[] NAME = new String[0];
	public static String[] GABUNGAN = new String[0];
	public static ArrayList<ItemProduct> item_product_global = new ArrayList<ItemProduct>();

	// Last push message
	public static String judul = "";
	public static String msg = "";
}
