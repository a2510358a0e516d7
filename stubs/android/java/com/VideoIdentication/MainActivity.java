// Stand-in for the video plate-recognition SDK's own main screen (opened after activation): the same
// screen as its CameraActivity, refused by the same licence stand-in.
package com.VideoIdentication;

public class MainActivity extends CameraActivity {
}
