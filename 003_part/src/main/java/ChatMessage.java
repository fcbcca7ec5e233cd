/**
 * Holds one chat message's sender and text, printable to standard output.
 */
class ChatMessage
{
public String fromUser;
public String message;

public ChatMessage()
	{
	}
	
public void print()
	{
	System.out.println("user is:"+fromUser);
	System.out.println("message is:"+message);
	}
}
