/*
 * Ranking data; SharePopupWindow puts num and score into its share title.
 */
package net.cyvoria.game.business.rank.model;

import java.util.List;

public class Rank {
	public List<Rank> rankList;
	public String num;
	public String score;
	public String rate;
}
