/*
 * One label and value pair, shown as a row of the statistics card.
 */
package com.wellaren.model;

public final class StatisticRow {
	public String label;
	public String value;
}
