// Stand-in for com.danikula:videocache (AndroidVideoCache), which no registry here serves. It holds
// only the type that the shared AppManger.Callback names; the video feed adds the members it calls.
package com.danikula.videocache;

public class HttpProxyCacheServer {
}
