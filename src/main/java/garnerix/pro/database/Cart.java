package garnerix.pro.database;

/**
 * One row of the local cart2 table, stored by DatabaseAdapter.insertNote.
 */
public class Cart {

	private String title;
	private String body;

	public Cart(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

}
