// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package reward;

public class RewardItem
{
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type)
    {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount()
    {
        return amount;
    }

    public String getType()
    {
        return type;
    }
}
