/**
 * Lets either canvas class be handed the map screen it drives.
 */
public interface MapCanvas
{
    void setMap(MapScreen map);
}
