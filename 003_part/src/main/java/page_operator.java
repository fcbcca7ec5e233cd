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
      // send a message to the operator
      try {
        // The found message is shown once the request has been sent. A failure to send the
        // request is printed to stdout and reported to the user.
        gui.session.userSaid(operator, Config.get("msg.PageRequest"));
        new InfoWindow(null, userMsg).show();
      } catch (Exception e) {
        System.out.println("error 9382."); 
        new InfoWindow(null,
          "The operator could not be paged. Please try again later").show();
      }
    }
  }
}
