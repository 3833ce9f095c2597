package jp.co.velralio.advop.simpleauth.device;

// blank : mark interface
public interface Event {

}
