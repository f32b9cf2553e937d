/*
 * Keeps one lazily built mail session, configured from the Const statics at construction: IMAP
 * when MAIL_TYPE is "Y", POP otherwise. Only the field for the chosen protocol is set and the
 * other stays null. Values are read once, so later changes to Const apply only after init clears
 * the instance and singleton builds a new one. currentMessage is a public slot that this class
 * never sets.
 */
package com.misatro.cncplatform.mail;

import com.misatro.cncplatform.property.Const;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IMAPSession;
import com.libmailcore.POPSession;

public class SyncManager  {
        
        public POPSession pSession;
        public IMAPSession session;
        public IMAPMessage currentMessage;
        

        private SyncManager() {
        	// Const.MAIL_TYPE and Const.MAIL_TLS_YN are dereferenced, so both must be non-null.
        	if(Const.MAIL_TYPE.equals("Y")){
            // initialize the session
            session = new IMAPSession();
            session.setUsername(Const.MAIL_ID);
            session.setPassword(Const.MAIL_PWD);
            session.setHostname(Const.MAIL_HOST);
            session.setPort(Const.MAIL_IMAP_PORT);
            if(Const.MAIL_TLS_YN.equals("Y")){
            	session.setConnectionType(4);
            }else{
            	session.setConnectionType(1);
            }
            session.setCheckCertificateEnabled(true);
        	}else {
        		pSession = new POPSession();
        		pSession.setUsername(Const.MAIL_ID);
                pSession.setPassword(Const.MAIL_PWD);
                pSession.setHostname(Const.MAIL_HOST);
                pSession.setPort(Const.MAIL_POP3_PORT);
                if(Const.MAIL_TLS_YN.equals("Y")){
                	pSession.setConnectionType(4);
                }else{
                	pSession.setConnectionType(1);
                }
                pSession.setCheckCertificateEnabled(true);

        	}
        
        }


        private static SyncManager theSingleton = null;
		

        /**
         * Builds the session on first call and returns the same instance until init is called.
         */
        public static SyncManager singleton() {
                if (theSingleton == null) {
                        theSingleton = new SyncManager();
                }
                return theSingleton;
        }


        /**
         * Drops the cached instance so the next singleton call reads the current settings.
         */
        public static void init() {
                theSingleton = null;
        }

}
