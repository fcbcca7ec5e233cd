/*
 * Sample LanguageFilter that turns every lowercase 'x' into 'X' and reports whether the text
 * changed; the one-argument filterWords runs the two-argument form on a reused FilterReply field
 * and returns its string.
 */
package tordator.chat;

public class SampleRoomFilter implements LanguageFilter {

    private FilterReply filterReply = new FilterReply();

    public String filterWords(String words) {
	// just a sample.
	filterWords(words, filterReply);
	return filterReply.filteredString;

    }

    public void filterWords(String words, FilterReply reply) {
	// just a sample.
	System.out.print("xxxxx in SampleRoomFilter.filterWords()");
	// For example "box" becomes "boX" and isChanged is set true, while "abc" is returned as is
	// with isChanged false.
	reply.filteredString = words.replace('x', 'X');
	if (reply.filteredString.equals(words))
	    reply.isChanged = false;
	else
	    reply.isChanged = true;

	// give comments for your reply.
	reply.comment = "no comment.";
    }

    public boolean isForbiddenWord(String word) {
	// just a sample.
	return false;
    }


    public boolean refreshData() {
	return true;
    }

    public String retrieveAllWords() {
	return "";
    }
    public boolean storeAllWords(String allWords) {
	return true;
    }
}
