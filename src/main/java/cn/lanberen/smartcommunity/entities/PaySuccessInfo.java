package cn.lanberen.smartcommunity.entities;

/**
 * The result of a paid order: total and time of payment (ms).
 */
public class PaySuccessInfo {
    private double total;
    private long payAt;

    public double getTotal() {
        return total;
    }

    public long getPayAt() {
        return payAt;
    }
}
