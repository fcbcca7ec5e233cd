/*
 * A modal dialog for editing one question's text. doEdit loads the id, sender and text into the
 * label and field, then shows the dialog. OK passes changed text to the owning ModerationManager
 * through finishEdit and hides the dialog, while Cancel and window close only hide it. Each doEdit
 * overwrites the stored question, so one instance can be reused until shutdown disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;

public class EditDialog extends Dialog {
    private ModerationManager manager;
    private Button okButton;
    private Button cancelButton;
    private TextField textField;
    private Label textLabel;
    private String questionID;
    private String questionChatter;
    private String questionText;
    private long lastTime;

    public EditDialog(ModerationManager manager) {
        // The true argument makes the dialog modal, so setVisible(true) in doEdit blocks the
        // caller until OK, Cancel or close hides it.
        super(manager, "", true);
        this.manager = manager;
        buildGUI();
        this.setSize(500, 200);
        this.setTitle("Editing Chat Question");
        // center packs first, so the final size comes from the layout rather than from the 500x200
        // set above.
        center(manager);
    }

    public void shutdown() {
        setVisible(false);
        dispose();
    }

    /**
     * puts up the dialog and allows the user to edit the existing question.
     *
     * @param msgID    : the id of the question
     * @param msgFrom  : gives the user that sent the question
     * @param question : the text of the existing question
     */
    public void doEdit(String msgID, String msgFrom, String question) {
        this.questionID = msgID;
        this.questionChatter = msgFrom;
        this.questionText = question;
        textLabel.setText("Question ID: " + msgID + "  " + "From: " + msgFrom);
        textField.setText(question);
        textField.requestFocus();
        setVisible(true);
    }

    public boolean handleEvent(Event ev) {
        // Buttons are matched by identity with the event target. Every event still reaches the
        // superclass after the handler runs.
        if (ev.id == Event.ACTION_EVENT) {
            if (ev.target == okButton) {
                clickOK();
            } else if (ev.target == cancelButton) {
                clickCancel();
            }
            return super.handleEvent(ev);
        }
        if (ev.id == Event.WINDOW_DESTROY) {
            clickClose();
            return super.handleEvent(ev);
        }
        return super.handleEvent(ev);
    }

    private void buildGUI() {
        setLayout(new BorderLayout());
        textField = new TextField("", 49);
        textField.setEditable(true);
        add("Center", textField);
        add("South", buildButtons());

        textLabel = new Label();
        add("North", textLabel);
    }

    private void center(Component ref) {
        this.pack();
        Point loc = ref.getLocation();
        Dimension dim1 = ref.getSize();
        Dimension dim2 = this.getSize();
        // Shifts the owner's location by half the size difference. For example, an owner at
        // (100,100) sized 600x400 with a 500x200 dialog puts the dialog at (150,200).
        loc.translate((dim1.width - dim2.width) / 2, (dim1.height - dim2.height) / 2);
        this.setLocation(loc);
    }

    private Panel buildButtons() {
        Panel butBar = new Panel();
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        butBar.add(okButton);
        butBar.add(cancelButton);
        return butBar;
    }

    private void clickOK() {
        long now = System.currentTimeMillis();
        // A second OK within one second of the last accepted one is ignored. lastTime starts at 0,
        // so the first click always passes.
        if (now - lastTime < 1000) {
            System.out.println("multiple click on Edit button.");
            return;
        }
        lastTime = now;

        String newQuestion = textField.getText();
        ParaBugger.debug("## user typed:" + newQuestion);
        ParaBugger.debug("## question was:" + questionText);
        // Unchanged text closes the dialog without calling finishEdit. Storing the new text means
        // a repeat edit compares against it.
        if (newQuestion.equals(questionText)) {
            // user left unchanged, so no need to contact the server.
            this.setVisible(false);
            return;
        }
        questionText = newQuestion;
        manager.finishEdit(questionID, questionChatter, newQuestion);
        this.setVisible(false);
    }

    private void clickCancel() {
        this.setVisible(false);
    }

    /**
     * to be "called" when user explicitly closes the dialog.
     */
    private void clickClose() {
        this.setVisible(false);
    }
}
