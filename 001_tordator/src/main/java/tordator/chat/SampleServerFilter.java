/*
 * Sample LanguageFilter that lower-cases the whole text and flags whether that altered it; the
 * one-argument filterWords fills a reused FilterReply field through the two-argument form and
 * returns its string.
 */
package tordator.chat;

public class SampleServerFilter implements LanguageFilter {

    private FilterReply filterReply = new FilterReply();

    public String filterWords(String words) {
	// just a sample
	filterWords(words, filterReply);
	return filterReply.filteredString;

    }

    public void filterWords(String words, FilterReply reply) {
	// just a sample.
	System.out.print("in SampleServerFilter.filterWords()");
	// For example "Hi" becomes "hi" with isChanged true, while "hi" gives isChanged false.
	reply.filteredString = words.toLowerCase();
	if (reply.filteredString.equals(words))
	    reply.isChanged = false;
	else
	    reply.isChanged = true;
	reply.comment = "to lower case.";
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
