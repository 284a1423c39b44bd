/*
 * Holds one parsed reporting strategy: global flags (encryption, compression, policy sequence,
 * network type), per-category TypeStrategy settings for business, debug and exception reports, the
 * set of enabled tags and a map of extra parameters. StrategyFetcher fills it through the setters
 * while parsing strategy XML and reads policySeq back when saving it. toString renders every field
 * for logging.
 */
package com.ju.lib.datareport;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

class Strategy {
    /**
     * Stays Integer.MIN_VALUE until setResultCode is called, and the parser calls it only after
     * reading a result code of 0.
     */
    private int resultCode = Integer.MIN_VALUE;
    private boolean encrypt;
	private boolean compress;
	private long policySeq;
	private int netType;
	private TypeStrategy business;
	private TypeStrategy debug;
	private TypeStrategy exception;
	private Set<String> tags;
	private Map<String, String> ext;
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
    public TypeStrategy getException() {
        return exception;
    }

    public void setException(TypeStrategy exception) {
        this.exception = exception;
    }
    public TypeStrategy getDebug() {
        return debug;
    }
    public void setDebug(TypeStrategy debug) {
        this.debug = debug;
    }
    public TypeStrategy getBusiness() {
        return business;
    }
    public void setBusiness(TypeStrategy business) {
        this.business = business;
    }
    public boolean isEncrypt() {
        return encrypt;
    }
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
    public boolean isCompress() {
        return compress;
    }
    public void setCompress(boolean compress) {
        this.compress = compress;
    }
    public long getPolicySeq() {
        return policySeq;
    }
    public void setPolicySeq(long policySeq) {
        this.policySeq = policySeq;
    }
    public void setNetType(int netType) {
        this.netType = netType;
    }
    public Set<String> getTags() {
        return tags;
    }
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
	
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }
    @Override
	public String toString() {
		return "Strategy: ResultCode = " + resultCode + ", Encrypt = " + encrypt + ", Compress = " 
				+ compress + ", PolicySeq = " + policySeq + ", NetType = " + netType + "\n"
				+ "Business = " + business + "\n"
				+ "Debug = " + debug + "\n"
				+ "Exception = " + exception + "\n"
				+ "Tags = " + tags + "\n"
				+ "Ext = " + ext;
	}

    /**
     * Immutable settings for one report category: whether it is enabled, its upload URL, a
     * duration and a file size value.
     */
    static final class TypeStrategy {
        private boolean status;
        private String url;
        private long duration;
        private int fileSize;
        
        TypeStrategy(boolean status, String url, long duration, int fileSize) {
            // Status is forced off when the URL is null or empty, so an enabled category always
            // has a URL; for example (true, "", 0, 0) yields status false.
            this.status = status && !TextUtils.isEmpty(url);
            this.url = url;
            this.duration = duration;
            this.fileSize = fileSize;
        }
        
        public boolean getStatus() {
            return status;
        }
        public String getUrl() {
            return url;
        }
        public long getDuration() {
            return duration;
        }
        public int getFileSize() {
            return fileSize;
        }
        @Override
		public String toString() {
			return "TypeStrategy: Status = " + status + ", Url = " + url + ", Duration = " 
					+ duration + ", FileSize = " + fileSize;
		}
    }
    
    /**
     * Holds the shared disabled value that the parser assigns when a category's fields cannot be
     * read. As a nested holder, EMPTY is created on first use of this class.
     */
    static class DefaultTypeHolder {
        static final TypeStrategy EMPTY = new TypeStrategy(false, "", 0, 0);
    }
}
