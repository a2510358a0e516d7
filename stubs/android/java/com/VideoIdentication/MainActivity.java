// Stand-in for the video plate-recognition SDK's own main screen (opened after activation): the same
// typed-plate screen as its CameraActivity, returning the plate in "plates".
package com.VideoIdentication;

public class MainActivity extends CameraActivity {
}
