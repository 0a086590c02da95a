	/**
	 * Holds one search result: a decoded word and its converted meaning.
	 */
	final class Entry
	{
		String word, meaning;

		Entry(String word, String meaning)
		{
			this.word = word;
			this.meaning = meaning;
		}
	}
