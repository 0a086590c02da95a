	/**
	 * First and last word of one volume, parsed from one index line.
	 */
	class IndexEntry
	{
		String first;
		String last;
		public IndexEntry()
		{
		}
	}
