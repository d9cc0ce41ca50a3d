public class GameEngine {
    public boolean finished = false;

    private MessageFactory messages;
    private int input = 0;
    private int power = 1;

    public GameEngine(MessageFactory messages) {
        this.messages = messages;
    }

    public void reset(boolean toStart) {
        finished = false;
    }

    public void setInput(int action) {
        input = action;
    }

    public int getInput() {
        return input;
    }

    public void setState(int mode) {
        power = mode;
    }

    public int runStep() {
        return 4;
    }

    public void tick() {}
}
