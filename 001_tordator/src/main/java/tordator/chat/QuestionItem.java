package tordator.chat;

/**
 * Mutable record of one question; state holds one of the constants below, and owner and answer
 * stay null until set by other code.
 */
public class QuestionItem {

    public String sender; // not used.
    public int id;
    public String question;
    public String answer;

    // current states:
    public int state; // one of the constants below
    public String owner;

    public static final int SUBMITTED = 2; // from chat room, in room database
    public static final int SCREENING = 3; // making filtering decision
    public static final int CHOSEN = 4;   // expert chosen, in expert database
    public static final int ASSIGNED = 5; // handed over to chat room
    public static final int ANSWERED = 6; // in room database
    public static final int SENT = 7;     // sent to user


    public QuestionItem(int i, String q) {
        id = i;
        question = q;
        answer = null;
        // A new item always starts as SUBMITTED, with no answer and no owner yet.
        state = QuestionItem.SUBMITTED;
        owner = null;
    }

} // QuestionItem
