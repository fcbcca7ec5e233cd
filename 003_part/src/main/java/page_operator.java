import java.util.StringTokenizer;

public class page_operator implements Executable {
  public void execute(StringTokenizer token, ParaChat gui) {
    String operator = gui.session.getOperator();
    // A null operator means none is available. The found and request texts come from the Config
    // keys msg.PageFound and msg.PageRequest.
    if (operator == null) {
      new InfoWindow(null,
        "There does not appear to be an operator available. Please check back later").show();
    } else {
      // an operator was found. Print a message
      String userMsg=Config.get("msg.PageFound");
      new InfoWindow(null, userMsg).show();
      // send a message to the operator
      try {
        // A failure to send the request is only printed to stdout. The user has already seen the
        // found message.
        gui.session.userSaid(operator, Config.get("msg.PageRequest"));
      } catch (Exception e) {
        System.out.println("error 9382."); 
      }
    }
  }
}
