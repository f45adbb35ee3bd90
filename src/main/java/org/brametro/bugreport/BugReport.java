/*
 * Groups the three parts of a report (application, problem and what the user chose to tell) in a
 * serializable bean whose parts are serializable too; BugReportCodec reads them through the
 * getters, and a part left null drops all of its form fields.
 */
package org.brametro.bugreport;

import java.io.Serializable;

/**
 * A bug report: the application, the problem, and what the user told.
 */
public class BugReport implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Application application;
    private ProblemInformations problemInfos;
    /**
     * When null, encode sends no user.name, user.email or user.comment field.
     */
    private VoluntaryInformations voluntaryInfos;

    public Application getApplication()
    {
        return application;
    }

    public void setApplication(Application application)
    {
        this.application = application;
    }

    public ProblemInformations getProblemInfos()
    {
        return problemInfos;
    }

    public void setProblemInfos(ProblemInformations problemInfos)
    {
        this.problemInfos = problemInfos;
    }

    public VoluntaryInformations getVoluntaryInfos()
    {
        return voluntaryInfos;
    }

    public void setVoluntaryInfos(VoluntaryInformations voluntaryInfos)
    {
        this.voluntaryInfos = voluntaryInfos;
    }
}
