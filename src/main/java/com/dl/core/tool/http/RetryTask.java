package com.dl.core.tool.http;

// Re-sends the request of the owning callback with one retry fewer.
class RetryTask implements Runnable {

    final RetryCallback owner;

    RetryTask(RetryCallback owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tool.postBase64Data(owner.url,owner.data,owner.callback,owner.retryCount-1,owner.clazz);
    }
}
