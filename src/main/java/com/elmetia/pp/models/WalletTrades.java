/*
 * Wraps one page of wallet transactions together with a total count and a total amount in cents.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.helpers.DistanceFormatter;

import java.util.List;

public class WalletTrades{

	private List<WalletTrade> rows;
	private int total;
	private int total_value;

	public String getFormatTotalValue(){
		// Converts cents to units the same way WalletTrade does, so 4550 becomes 45.5 before the
		// "0.00" formatting.
		String val = DistanceFormatter.format((float)total_value/100,"0.00");
		return val;
		
	}
	public List<WalletTrade> getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}

	public int getTotal_value() {
		return total_value;
	}

	public void setRows(List<WalletTrade> rows) {
		this.rows = rows;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotal_value(int total_value) {
		this.total_value = total_value;
	}
}
