/*
 * Computes group sequential boundaries by numerical integration over a grid of the summed process,
 * given information fractions in ascending order. getStandardBoundary spends alpha with an
 * O'Brien-Fleming-type function and returns the upper z boundary at each look. getInnerWedge
 * spends beta with the An or Obf function and returns the lower boundary shifted by a drift. Both
 * work the same way: fill the spending arrays and the standard deviations, set the first-look
 * limits from the inverse normal, then for each later look let search place the limit against the
 * density held in last, and let other roll that density forward to the new limits.
 */
package misc;

import data.betaSpendingFunctions.An;
import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.betaSpendingFunctions.Obf;

import flanagan.analysis.Stat;

public class ProcLanDeMets 
{
	//This method calculates the inner wedge boundary in the conditional power in the 
	//negative direction
	
	private static int[] nints;
	
	//Inner wedge. allTheWays contains the information fractions;
	//entries beyond 1 extend the plot in case of extrapolation
	public static double[][] getInnerWedge(double[] allTheWays,double beta,BetaSpendingFunctionInterface bsInf,
			double delta,double side, double fakeIFY)throws Exception
	{
		// Counts the leading fractions up to 1 and stops at the first value above 1, so the
		// fractions must be ascending.
		int count=0;
		for(int q=0;q<allTheWays.length;q++)
		{
			if(allTheWays[q]>1)
				break;
			count++;
		}
		double[] en=new double[count];
		
		// Spending and limit arrays get at least 50 slots, so with fewer looks they end in zeros;
		// the printing loop below stops at the first zero delta.
		int maxnn=Math.max(allTheWays.length,50);
		System.arraycopy(allTheWays,0, en, 0, count);
		
		int nn=allTheWays.length;
		// The density work arrays hold 5000 values, so every look's interval count nints must stay
		// below 5000; with h=0.05 that is about 20 intervals per increment standard deviation of
		// the region's width.
		int lnn=5000;
		 
		double h=.05;
		double[]za=new double[nn];
		double[]zb=new double[nn];
		double[]stdv=new double[nn];
		double[]sdproc=new double[nn];
		double[]betaValuesCumulated=new double[maxnn];//beta spent to this point
		double[]betaValuesDelta=new double[maxnn];//beta spent this trial
		double[]last=new double[lnn];
		double[]ya=new double[maxnn];
		double[]yb=new double[maxnn];
		nints=new int[maxnn];
		// A z limit of -8 or +8 leaves a normal tail below 1e-15, so that side is treated as open.
		double zninf=-8;
		double tol=.0000001;
		
		// An reads its exponent rho from getValue(0); any spending type other than An or Obf ends
		// the call with an exception.
		if(bsInf instanceof An)
		{
			double rho=((An)bsInf).getValue(0);
			betas_An(-1,rho,nn, beta, allTheWays, betaValuesCumulated,betaValuesDelta);
		}
		if(bsInf instanceof Obf)
		{
			betas_Obf(-1,nn, beta, allTheWays, betaValuesCumulated,betaValuesDelta);
		}
		if(!(bsInf instanceof An) && !(bsInf instanceof Obf))
			throw new Exception("Inner Wedge Beta Spending function unknown: "+bsInf.toString());
		
		
		StringBuffer s=new StringBuffer("beta values\n-----------\n");
		for(double d:betaValuesDelta)
		{
			if(d==0)
				break;
			s.append(d+"\n");
		}
		System.out.println(s.toString());
		
		
		// stdv receives the sd of each increment, sqrt(t_i - t_(i-1)), and sdproc the sd of the
		// cumulative process, sqrt(t_i); both feed the grids and the scale conversions below.
		sd(allTheWays,stdv, sdproc);
		
		//Assuming trial has started, must spend some alpha.
		//If you do not spend alpha, then you cannot continue
		if(0>betaValuesDelta[0] || betaValuesDelta[0]>beta)
		{
			System.err.println("Error in beta spending function in Inner Wedge");
			betaValuesDelta[0]=Math.min(beta, betaValuesDelta[0]);
			betaValuesDelta[0]=Math.max(0, betaValuesDelta[0]);
		}
			
		// First-look lower z is the quantile of the beta spent: none gives -8, all of beta gives
		// 0, otherwise za[0]=Phi^-1(delta), e.g. delta 0.05 gives about -1.645.
		if(betaValuesDelta[0]==0)
		{
			za[0]=zninf;
			ya[0]=za[0]*stdv[0];
		}
		else if(betaValuesDelta[0]==beta)
		{
			za[0]=0;			
			ya[0]=za[0]*stdv[0];
		}
		else
		{
			zb[0]=zninf;
			yb[0]=zb[0]*stdv[0];
			za[0]=-zb[0];
			ya[0]=-yb[0];
			nints[0]=(int)((Math.abs(yb[0]-ya[0])/(h*stdv[0])))+1;
			za[0]=InverseGaussianDistributionFunction.calculate(betaValuesDelta[0]);
			ya[0]=za[0]*stdv[0];
		}
		
		// A one-sided design leaves the upper limit open at +8; a two-sided one mirrors the lower
		// limit.
		if(side==1)
		{
			zb[0]=-zninf;
			yb[0]=zb[0]*stdv[0];
		}
		else
		{
			zb[0]=-za[0];
			yb[0]=-ya[0];
		}
			
		// E.g. z limits -8 and 1.645 span 9.645 standard deviations, 9.645/0.05 = 192.9, truncated
		// and plus one gives 193 intervals.
		nints[0]=(int)((Math.abs(yb[0]-ya[0])/(h*stdv[0])))+1;
		
		for(int i=1;i<nn;i++)
		{
					// The first-look density is built once, when the loop reaches the second look;
					// after that, last holds what other left from the previous look.
					if(i==1)
					{
						first(ya[0],yb[0],h,stdv[0],last,nints,0);
					}
					// Later deltas are clamped into [0,1], while the first one was clamped into
					// [0,beta].
					if(0>betaValuesDelta[i] || betaValuesDelta[i]>1)
					{
						System.err.println("Error in spending function");
						betaValuesDelta[i]=Math.min(1, betaValuesDelta[i]);
						betaValuesDelta[i]=Math.max(0, betaValuesDelta[i]);
					}
							
					// Deltas below 1e-7 count as no spending and put the limit at -8.
					if(betaValuesDelta[i]<tol)
					{
						za[i]=zninf;
						ya[i]=za[i]*stdv[i];
					}
					else if(betaValuesDelta[i]==1)
					{
						za[i]=0;
						ya[i]=za[i]*stdv[i];
					}
					else
					{
						//this will also modify yb
						search(last,nints,i,betaValuesDelta[i],stdv[i],ya,yb);
						// search has set yb[i] on the process scale so the crossing probability
						// from the previous density matches the delta; dividing by sdproc returns
						// it to the z scale.
						zb[i]=yb[i]/sdproc[i];
						
						if(side==1)
						{
							ya[i]=(zninf)*sdproc[i];
							za[i]=zninf;
						}
						else
						{
							ya[i]=-yb[i];
							za[i]=-zb[i];
						}
					}
					
					nints[i]=(int)((Math.abs(yb[i]-ya[i])/(h*stdv[i])))+1;
					if(i!=nn)
						other(ya,yb,i,stdv[i],h,last,nints);
		}//end for
				
		// The drift is fakeIFY plus the distance of the last lower limit from zero; each z is
		// shifted by drift times sqrt(t), e.g. fakeIFY 1 and ya -1.5 give drift 2.5, adding 1.25
		// at t=0.25.
		double testDrift=fakeIFY+Math.abs(ya[allTheWays.length-1]);
		
		double[][] returnVal=new double[nn][2];
		for(int q=0;q<nn;q++)
		{		
			returnVal[q][0]=allTheWays[q];
			returnVal[q][1]=za[q]+sdproc[q]*testDrift;
		}
		return returnVal;
	}
	
	/**
	 * Returns each fraction paired with the upper z boundary, alpha being split over side tails, 1
	 * or 2.
	 */
	public static double[][] getStandardBoundary(double[] allTheWays,double side, double alpha)
	{
		int nn=allTheWays.length;
		int lnn=5000;
		 
		double h=.05;
		
		int maxnn=Math.max(allTheWays.length,50);
		double[]za=new double[nn];
		double[]zb=new double[nn];
		double[]stdv=new double[nn];
		double[]sdproc=new double[nn];
		double[]alphaValuesCum=new double[maxnn];
		double[]alphaValuesDelta=new double[maxnn];
		double[]last=new double[lnn];
		double[]ya=new double[maxnn];
		double[]yb=new double[maxnn];
		double delta=0;
		int[]nints=new int[maxnn];
		double zninf=-8;
		double tol=.0000001;
		
		// E.g. alpha 0.05 with side 2 reaches a cumulative 0.05 exactly at t=1.
		alphas(-1,alpha, side, allTheWays, alphaValuesCum,alphaValuesDelta);
		
		sd(allTheWays,stdv, sdproc);
		
		//Assuming trial has started, must spend some alpha.
		//If you do not spend alpha, then you cannot continue
		if(0>alphaValuesDelta[0] || alphaValuesDelta[0]>alpha)
		{
			System.err.println("Error in spending function");
			alphaValuesDelta[0]=Math.min(alpha, alphaValuesDelta[0]);
			alphaValuesDelta[0]=Math.max(0, alphaValuesDelta[0]);
		}
			
		//alpha spent in the first trial
		if(alphaValuesDelta[0]==0)
		{
			zb[0]=-zninf;
			yb[0]=zb[0]*stdv[0];
		}
		else if(alphaValuesDelta[0]==1)
		{
			zb[0]=0;
			yb[0]=zb[0]*stdv[0];
		}
		else
		{
			// Each tail receives delta/side, e.g. delta 0.01 two-sided gives Phi^-1(0.995), about
			// 2.576.
			zb[0]=InverseGaussianDistributionFunction.calculate(1-alphaValuesDelta[0]/side);
			yb[0]=zb[0]*stdv[0];
		}
		
		if(side==1)
		{
			za[0]=zninf;
			ya[0]=za[0]*stdv[0];
		}
		else
		{
			za[0]=-zb[0];
			ya[0]=-yb[0];
		}
			
		nints[0]=(int)((Math.abs(yb[0]-ya[0])/(h*stdv[0])))+1;
		
		for(int i=1;i<nn;i++)
		{
					if(i==1)
					{
						first(ya[0],yb[0],h,stdv[0],last,nints,delta);
					}
					if(0>alphaValuesDelta[i] || alphaValuesDelta[i]>1)
					{
						System.err.println("Error in spending function");
						alphaValuesDelta[i]=Math.min(1, alphaValuesDelta[i]);
						alphaValuesDelta[i]=Math.max(0, alphaValuesDelta[i]);
					}
							
					if(alphaValuesDelta[i]<tol)
					{
						zb[i]=-zninf;
						yb[i]=zb[i]*stdv[i];
					}
					else if(alphaValuesDelta[i]==1)
					{
						zb[i]=0;
						yb[i]=zb[i]*stdv[i];
					}
					else
					{
						//this will also modify yb
						search(last,nints,i,alphaValuesDelta[i]/side,stdv[i],ya,yb);
						zb[i]=yb[i]/sdproc[i];
					}
					
						// The lower limit is set here whichever branch placed the upper one.
						if(side==1)
						{
							ya[i]=(zninf)*sdproc[i];
							za[i]=zninf;
						}
						else
						{
							ya[i]=-yb[i];
							za[i]=-zb[i];
						}
					
					nints[i]=(int)(((yb[i]-ya[i])/(h*stdv[i])))+1;
					if(i!=nn)
						other(ya,yb,i,stdv[i],h,last,nints);
		}
		double[][] returnVal=new double[nn][2];
		for(int q=0;q<nn;q++)
		{		
			returnVal[q][0]=allTheWays[q];
			// Only the upper z is returned; the lower limit is used just to bound the grids.
			returnVal[q][1]=zb[q];					
		}
		return returnVal;
	}

	/**
	 * setups for the following functions
	 * @param t
	 * @param sdincr
	 * @param sdproc
	 */
	private static void sd(double[]t,double[]sdincr,double[]sdproc)
	{
		// E.g. t = 0.25, 0.5, 1 gives increment sds 0.5, 0.5, 0.707 and process sds 0.5, 0.707, 1.
		for(int i=0;i<t.length;i++)
		{
			if(i==0)
			{
				sdincr[0]=Math.sqrt(t[0]);
				sdproc[0]=sdincr[0];
			}
			else
			{
				sdincr[i]=Math.sqrt(t[i]-t[i-1]);
				sdproc[i]=Math.sqrt(t[i]);
			}
		}
	}
	
	/**
	 * Cumulative beta at t is 2(1-Phi(z_(1-beta/2)/sqrt t)), which equals beta at t=1 and is near
	 * zero for small t; per-look amounts are the differences of consecutive cumulative values.
	 */
	private static void betas_Obf(int use,int nn_trialCount,double beta,double[]ti,double[]pn_betaSpend,double[]pd_betaSpendDelta)
	{
	    double part1,part2,tol;
	    
	    /* pn_betaSpend     output, cumulative beta spent at each trial
	    /* pd_betaSpendDelta   output, beta spent at each trial
	    /* nn_trialCount              input, no. of trials or interim analyses
	    /* beta             input, beta level
	    /* use              input, -1 calculate and use  otherwise, supply values */
	    
	    tol = 1e-13;
	    for(int i=0;i<nn_trialCount;i++)
	    {
	    	part1=InverseGaussianDistributionFunction.calculate(1-beta/2);

	        part2=Math.sqrt(ti[i]);
	        double part3=Stat.normalProb(0, 1, part1/part2);
	        
	        pn_betaSpend[i]=2*(1-part3);
	            
	        if(i==0)
	            pd_betaSpendDelta[i]= pn_betaSpend[i];
	        else
	            pd_betaSpendDelta[i]= pn_betaSpend[i]-pn_betaSpend[i-1];
	        
	        // Per-look amounts below 1e-13 become zero, which the caller's later checks treat as
	        // no spending.
	        if(pd_betaSpendDelta[i]<tol)
	        {
	        	System.err.println("Beta_Obf: Type II error spent too small, trial "+i);
				System.err.println("Zero used for approximation for "+pd_betaSpendDelta[i]);
	            pd_betaSpendDelta[i]=0.0;
	                
	        }
	        
	    }
	   
	}
	
	/**
	 * Power spending with cumulative beta*t^rho, e.g. beta 0.2, rho 2 and t 0.5 give 0.05.
	 */
	private static void betas_An(int use,double rho,int nn_trialCount,double beta,double[]ti,double[]pn_betaSpend,double[]pd_betaSpendDelta)
	{
	    double tol;
	    /* pn_betaSpend     output, cumulative beta spent at each trial
	    /* pd_betaSpendDelta   output, beta spent at each trial
	    /* nn_trialCount              input, no. of trials or interim analyses
	    /* beta             input, beta level
	    /* use              input, -1 calculate and use  otherwise, supply values */
	    
	    tol = 1e-13;
	    for(int i=0;i<nn_trialCount;i++)
	    {
	    	pn_betaSpend[i] = beta*Math.pow(ti[i],rho);
	        if(i==0)
	            pd_betaSpendDelta[i]= pn_betaSpend[i];
	        else
	            pd_betaSpendDelta[i]= pn_betaSpend[i]-pn_betaSpend[i-1];
	        
	        if(pd_betaSpendDelta[i]<tol)
	        {
	        	System.err.println("Beta_An: Type II error spent too small, trial "+i);
				System.err.println("Zero used for approximation for "+pd_betaSpendDelta[i]);
		        pd_betaSpendDelta[i]=0.0;
	            
	        }
	    }
	}

	/**
	 * Same form as Obf per tail, then multiplied by side: alpha 0.05, side 2 at t=1 gives
	 * 2(1-Phi(2.241))=0.025, times 2 = 0.05.
	 */
	private static void alphas(int use,double alpha,double side,double[]ti,double[]alphaSpendCum,double[]alphaSpendDelta)
	{
	    double part1,part2,tol;
	    /* alphaSpendCum     output, array cumulative alpha spent at each trial
	    /* alphaSpendDelta   output, alpha spent at each trial
	    /* alpha            input, alpha level
	    /* use              input, -1 calculate and use  otherwise, supply values */
	    
	    tol = 1e-13;
	    for(int i=0;i<ti.length;i++)
	    {
	        part1=InverseGaussianDistributionFunction.calculate(1-(alpha/side)/2);
	        part2=Math.sqrt(ti[i]);
	        double part3=Stat.normalProb(0, 1, part1/part2);
	        alphaSpendCum[i]=2*(1-part3);
	        alphaSpendCum[i]=side*alphaSpendCum[i];
	        
	        if(i==0)
	            alphaSpendDelta[i]= alphaSpendCum[i];
	        else
	            alphaSpendDelta[i]= alphaSpendCum[i]-alphaSpendCum[i-1];
	        
	        if(alphaSpendDelta[i]<tol)
	        {
	        	System.err.println("Alpha: Type I error spent too small, trial "+i);
				System.err.println("Zero used for approximation for "+alphaSpendDelta[i]);
	            alphaSpendDelta[i]=0.0;
	                
	        }
	        
	    }
	    
	}
	
	/**
	 * Fills last with the normal density of the first-look process value, mean delta*stdv and sd
	 * stdv, at nints[0]+1 evenly spaced points from ya to yb.
	 */
	private static void first(double ya, double yb, double h, double stdv, double[] last, int[] nints,double delta)
	{
		double hh=(yb-ya)/(nints[0]);		
		for(int j=0;j<nints[0]+1;j++)
		{
			last[j]=g((ya+hh*j)/stdv, delta)/stdv;					
		}
	}

	private static double g(double x, double delta)
	{
		// Standard normal density evaluated at x minus delta.
		return Math.exp(-0.5*Math.pow((x-delta),2))/Math.sqrt(2*Math.PI);
	}
	
	/**
	 * Starts at the previous upper limit and steps up while the crossing probability is too high,
	 * down while too low; the step is divided by ten before each run (1, 0.1, 0.01 and so on)
	 * until within 1e-7 of the target. A run longer than maxnn steps prints an error and returns
	 * without writing yb[i].
	 */
	private static void search(double[]last,int[]nints,int i,double alphaValuesDelta,
			double stdv,double[]ya,double[]yb)
	{
		int maxnn=Math.max(nints.length,50);
		double eps=.0000001;
		double del=10;
		double uppr=yb[i-1];
		double q=qpos(uppr,last,nints[i-1],ya[i-1],yb[i-1],stdv);
		
		do{
			if(Math.abs(q-alphaValuesDelta)<=eps)
			{
				yb[i]=uppr;
				break;
			}
			else if (q>alphaValuesDelta+eps)
			{
				del=del/10.;
				int j=0;
				  do{
					  uppr=uppr+del;
					  q=qpos(uppr,last,nints[i-1],ya[i-1],yb[i-1],stdv);
					  if(q<=alphaValuesDelta+eps)
					  {
						  break; 
					  }
					  if(j+1==maxnn)
					  {
						  System.err.println("Error in search: not converging. Abort analysis"); 
						  return;
					  }
					  j++;
				  }while(true);
			}
			else if(q<alphaValuesDelta-eps)
			{
				del=del/10;
				int j=0;
				do{
					uppr=uppr-del;
				    q=qpos(uppr,last,nints[i-1],ya[i-1],yb[i-1],stdv);
				    if(q>=alphaValuesDelta-eps)
				    {
				    	break;
				    }
				    if(j+1==maxnn)
				    {
				    	System.err.println("Error in search: not converging. Abort analysis"); 
				    	return; 
				    }
				    j++;
				}while(true);
			}
		}while(true);
	}
	
	private static double qpos(double xq,double[]last,int nints,double yam1,double ybm1,double stdv)
	{
	/* probability of exceeding xq, integrated over the previous trial's grid
	nints is number of intervals of the previous trial
	*/
		int nwork=5000;
		// Trapezoid integral of the previous density times the chance that an increment with sd
		// stdv carries the process above xq.
		double hlast=(ybm1-yam1)/(nints);
		double grid;
		double[]fun=new double[nwork];
		for(int j=0;j<(nints)+1;j++)
		{
			grid=yam1+hlast*j;
			fun[j]=last[j]*(1-Stat.normalProb(0, 1, (xq-grid)/stdv));
		}
		return trap(fun,nints,yam1,ybm1,hlast);
	}

	//trapezoidal rule over n intervals of width h
	private static double trap(double[]f,int n,double a,double b,double h)
	{
		// Endpoints count once and interior points twice, e.g. n=2, h=1 and values 1, 2, 3 give
		// (1/2)(1+4+3)=4.
		double sum=f[0];
		for(int j=1;j<n;j++)
			sum=sum+2*f[j];
	
		sum=sum+f[n];
		return (h/2)*(sum);
	}

	private static void other(double[]ya,double[]yb,int i,double stdv,double h,double[]last,int[]nints)
	{
		int nlim=5000;
		double[]fn=new double[nlim];
		double hh,grid;
		// Builds the look-i density on its own grid by convolving the previous density with the
		// increment's normal density; results go to fn first because fcab still reads last while
		// they are computed.
		hh=(yb[i]-ya[i])/(nints[i]);		
		//upper limit, lower limit of last iteration
		double hlast=(yb[i-1]-ya[i-1])/nints[i-1];
		for(int j=0;j<nints[i]+1;j++)
		{
			 grid=ya[i]+hh*j;
			 fn[j]=fcab(last,nints[i-1],ya[i-1],yb[i-1],hlast,grid,stdv,0);		 
		}
		for(int j=0;j<nints[i]+1;j++)
		{
			last[j]=fn[j];
		}
	}

	private static double fcab(double[]last,int nints,double yam1,double ybm1, double h,double x,double stdv,double delta)
	{
		int nlim=5000;
		double[]f=new double[nlim];
		double grid;
		// Trapezoid integral over the previous grid of density times the increment density at x
		// minus the grid point; other passes delta 0.
		for(int j=0;j<nints+1;j++)
		{
			grid=yam1+h*j;
			f[j]=last[j]*(g((x-grid)/stdv, delta)/stdv);
		}
		return trap(f,nints,yam1,ybm1,h);
	}
	
}
