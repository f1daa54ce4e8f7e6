package unnamed;

/**
 * Where an ad slot shows in a list: its row and the slot id.
 */
public class AdPosition {
    private int position;
    private String slotId;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSlotId() {
        return slotId;
    }
}
