package net.cyvoria.game.business.advertise.model;

/**
 * One house ad from the server: its id, picture, link and package key.
 */
public class Adware {
	private String ids;
	private String image;
	private String adUrl;
	private String pkey;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getPkey() {
		return pkey;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}
}
