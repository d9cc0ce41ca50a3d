public class MessageFactory {
    public String getMessage(int level, int stage) {
        return "";
    }
}
