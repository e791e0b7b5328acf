// Stand-in for the self-update SDK's answer, which no registry serves.
package com.umeng.update;

public class UpdateResponse {
}
