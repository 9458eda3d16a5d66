// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package ads;

public class LoadAdError extends AdError
{
    public LoadAdError(String message)
    {
        super(message);
    }
}
