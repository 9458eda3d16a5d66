// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package ads;

public class AdError
{
    private final String message;

    public AdError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
