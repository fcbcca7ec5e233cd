import java.util.StringTokenizer;

/**
 * The applet's half of room encryption (loaded by name when ctrl.InkLevel is not "chat"). Its data
 * is ParaChat.getPack(): the level, the server's key string, the nick and the room. It answers
 * the challenge of ENTER with "PARACHAT <phrase> <encrypted phrase>" before ParaChat sends the
 * JOIN: "tordator" encrypts with the shared key; "pchat" first recovers the room key from the
 * server's "ParaChat pchat <key hex> <length>" line, which may come just after ENTER.
 * A text is encrypted by XOR with the key, written as hex.
 */
public class ChatSurf implements CommonInter {
    private static final String SHARED_KEY = "19to8";
    private static final long KEY_WAIT = 5000;
    private ParaChat para;

    public void setPara(ParaChat para) {
        this.para = para;
    }

    public void restart() {
        String[] pack = para.getPack();
        byte[] key = SHARED_KEY.getBytes();
        if (pack[0].equalsIgnoreCase("pchat")) {
            long end = System.currentTimeMillis() + KEY_WAIT;
            while (pack[1] == null && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (pack[1] == null) return;   // no key: the server refuses the JOIN
            key = roomKey(pack[1], key);
            if (key.length == 0) return;
        }
        String phrase = pack[2] + pack[3];
        para.session.sendInk("PARACHAT " + phrase + " " + encrypt(phrase, key));
    }

    public void destroy() {
        para = null;
    }

    private static String encrypt(String text, byte[] key) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int b = (text.charAt(i) ^ key[i % key.length]) & 0xff;
            sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** the room key: the key string's hex XORed with the shared key gives its bytes, "b0=b1=…" in decimal */
    private static byte[] roomKey(String hex, byte[] shared) {
        StringBuffer sb = new StringBuffer();
        try {
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                int b = Integer.parseInt(hex.substring(i, i + 2), 16);
                sb.append((char) ((b ^ shared[(i / 2) % shared.length]) & 0xff));
            }
            StringTokenizer st = new StringTokenizer(sb.toString(), "=");
            byte[] key = new byte[st.countTokens()];
            for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(st.nextToken());
            return key;
        } catch (NumberFormatException e) {
            return new byte[0];
        }
    }
}
