/*
 * Callback interface that reports three integer angle values when they change.
 */
package sdk.core.net.request;

public interface AngleChangeListener {
     void onAngleXChanged(int angleX, int angleY, int angleZ);
}
